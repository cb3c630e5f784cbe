/*
 * Measures an image view as a square. Its side comes from the width spec or, when the first
 * SquareImageView styleable attribute is false, from the height spec. The size passed on to
 * onSizeChanged follows the same choice.
 */
package ru.pelraro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import ru.pelraro.woof.ResourceIds;

public class SquareImageView extends ImageView {

    private boolean useWidth = true;

    public SquareImageView( Context context ) {
        super( context );
    }

    public SquareImageView( Context context, AttributeSet attrs ) {
        super( context, attrs );
        readAttributes( attrs );
    }

    public SquareImageView( Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
        readAttributes( attrs );
    }

    /**
     * With no attributes, as in the one-argument constructor, the default of using the width is
     * kept.
     */
    private void readAttributes( AttributeSet attrs ) {
        if ( attrs != null ) {
            TypedArray ta = getContext().obtainStyledAttributes( attrs, ResourceIds.Styleable.SquareImageView );
            useWidth = ta.getBoolean( 0, true );
            ta.recycle();
        }
    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
        // The side comes from widthMeasureSpec or heightMeasureSpec, as chosen by useWidth, which
        // also chooses which suggested minimum is used as the fallback.
        int size = getDefaultSize( useWidth ? getSuggestedMinimumWidth() : getSuggestedMinimumHeight(),
            useWidth ? widthMeasureSpec : heightMeasureSpec );
        setMeasuredDimension( size, size );
    }

    @Override
    protected void onSizeChanged( int w, int h, int oldw, int oldh ) {
        // Both dimensions passed up are the chosen side, so the superclass always sees a square
        // size.
        super.onSizeChanged( useWidth ? w : h, useWidth ? w : h, oldw, oldh );
    }
}
