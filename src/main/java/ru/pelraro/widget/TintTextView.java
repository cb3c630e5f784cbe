/*
 * Keeps the four compound drawables of a text view tinted with one color. While tintEnabled is
 * set, each setter override tints its drawables through BitmapUtils, stores them in fields and
 * forwards them to the TextView. setTintColor re-tints whatever the fields hold. The color comes
 * from the first TintTextView styleable attribute, which is read after the TextView constructor
 * has run, and defaults to black.
 */
package ru.pelraro.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import ru.pelraro.woof.ResourceIds;
import ru.pelraro.woof.util.BitmapUtils;

public class TintTextView extends TextView {

    /**
     * The last drawables passed through the overrides, tinted or not depending on tintEnabled at
     * that time. setTintColor works on these.
     */
    private Drawable drawableLeft;
    private Drawable drawableRight;
    private Drawable drawableTop;
    private Drawable drawableBottom;
    private int tintColor = Color.BLACK;
    private boolean tintEnabled = true;

    public TintTextView( Context context ) {
        this( context, null );
    }

    public TintTextView( Context context, AttributeSet attrs ) {
        this( context, attrs, 0);
    }

    public TintTextView( Context context, AttributeSet attrs, int defStyleAttr ) {
        super( context, attrs, defStyleAttr );
        readAttributes( context, attrs, defStyleAttr );
    }

    @TargetApi( 21 )
    public TintTextView( Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes ) {
        super( context, attrs, defStyleAttr, defStyleRes );
        readAttributes( context, attrs, defStyleAttr );
    }

    private void readAttributes( Context context, AttributeSet attrs, int defStyleAttr ) {
        final Resources.Theme theme = context.getTheme();

        // Index 0 of the TintTextView styleable is the tint color. When it is absent, the current
        // value, black, is kept.
        final TypedArray a = theme
            .obtainStyledAttributes( attrs, ResourceIds.Styleable.TintTextView, defStyleAttr, 0 );
        tintColor = a.getColor( 0, tintColor );
        a.recycle();

        // Sends the stored drawables back through the override so they are tinted with the color
        // just read.
        setCompoundDrawablesRelative( drawableLeft, drawableTop, drawableRight, drawableBottom );
    }

    @Override
    public void setCompoundDrawables( Drawable left, Drawable top, Drawable right, Drawable bottom ) {
        // Null slots are also handed to tintDrawable. The returned drawables, not the arguments,
        // are stored and passed to the superclass.
        this.drawableLeft = tintEnabled ? BitmapUtils.tintDrawable( left, tintColor ) : left;
        this.drawableTop = tintEnabled ? BitmapUtils.tintDrawable( top, tintColor ) : top;
        this.drawableRight = tintEnabled ? BitmapUtils.tintDrawable( right, tintColor ) : right;
        this.drawableBottom = tintEnabled ? BitmapUtils.tintDrawable( bottom, tintColor ) : bottom;
        super.setCompoundDrawables( drawableLeft, drawableTop, drawableRight, drawableBottom );
    }

    @Override
    public void setCompoundDrawablesRelative( Drawable left, Drawable top, Drawable right, Drawable bottom ) {
        this.drawableLeft = tintEnabled ? BitmapUtils.tintDrawable( left, tintColor ) : left;
        this.drawableTop = tintEnabled ? BitmapUtils.tintDrawable( top, tintColor ) : top;
        this.drawableRight = tintEnabled ? BitmapUtils.tintDrawable( right, tintColor ) : right;
        this.drawableBottom = tintEnabled ? BitmapUtils.tintDrawable( bottom, tintColor ) : bottom;
        super.setCompoundDrawablesRelative( left, top, right, bottom );
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds( int left, int top, int right, int bottom ) {
        // With tinting on, each resource id is loaded already tinted, and the superclass drawable
        // overload receives the results. With it off, the raw ids go to the superclass.
        if ( tintEnabled ) {
            this.drawableLeft = BitmapUtils.loadTintedDrawable( getResources(), left, tintColor );
            this.drawableTop = BitmapUtils.loadTintedDrawable( getResources(), top, tintColor );
            this.drawableRight = BitmapUtils.loadTintedDrawable( getResources(), right, tintColor );
            this.drawableBottom = BitmapUtils.loadTintedDrawable( getResources(), bottom, tintColor );
            super.setCompoundDrawablesRelativeWithIntrinsicBounds( drawableLeft, drawableTop, drawableRight,
                drawableBottom );
        } else {
            super.setCompoundDrawablesRelativeWithIntrinsicBounds( left, top, right, bottom );
        }
    }

    @Override
    public void setCompoundDrawablesRelativeWithIntrinsicBounds( int left, int top, int right, int bottom ) {
        // Same two paths as the integer non-relative overload: tinted drawables loaded from the
        // ids, or the ids passed through unchanged.
        if ( tintEnabled ) {
            this.drawableLeft = BitmapUtils.loadTintedDrawable( getResources(), left, tintColor );
            this.drawableTop = BitmapUtils.loadTintedDrawable( getResources(), top, tintColor );
            this.drawableRight = BitmapUtils.loadTintedDrawable( getResources(), right, tintColor );
            this.drawableBottom = BitmapUtils.loadTintedDrawable( getResources(), bottom, tintColor );
            super.setCompoundDrawablesRelativeWithIntrinsicBounds( drawableLeft, drawableTop, drawableRight,
                drawableBottom );
        } else {
            super.setCompoundDrawablesRelativeWithIntrinsicBounds( left, top, right, bottom );
        }
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds( Drawable left, Drawable top, Drawable right, Drawable bottom ) {
        this.drawableLeft = tintEnabled ? BitmapUtils.tintDrawable( left, tintColor ) : left;
        this.drawableTop = tintEnabled ? BitmapUtils.tintDrawable( top, tintColor ) : top;
        this.drawableRight = tintEnabled ? BitmapUtils.tintDrawable( right, tintColor ) : right;
        this.drawableBottom = tintEnabled ? BitmapUtils.tintDrawable( bottom, tintColor ) : bottom;
        super.setCompoundDrawablesRelativeWithIntrinsicBounds( drawableLeft, drawableTop, drawableRight, drawableBottom );
    }

    @Override
    public void setCompoundDrawablesRelativeWithIntrinsicBounds( Drawable left, Drawable top, Drawable right, Drawable bottom ) {
        this.drawableLeft = tintEnabled ? BitmapUtils.tintDrawable( left, tintColor ) : left;
        this.drawableTop = tintEnabled ? BitmapUtils.tintDrawable( top, tintColor ) : top;
        this.drawableRight = tintEnabled ? BitmapUtils.tintDrawable( right, tintColor ) : right;
        this.drawableBottom = tintEnabled ? BitmapUtils.tintDrawable( bottom, tintColor ) : bottom;
        super.setCompoundDrawablesRelativeWithIntrinsicBounds( drawableLeft, drawableTop, drawableRight, drawableBottom );
    }

    public void setTintEnabled( boolean tintEnabled ) {
        // Only later setter calls read this flag. Drawables already stored keep whatever tint they
        // have.
        this.tintEnabled = tintEnabled;
    }

    public void setTintColor( int tintColor ) {
        // The color is stored even while tinting is off, so the next setter call uses it. With
        // tinting on, the stored drawables are re-tinted and the view is redrawn.
        this.tintColor = tintColor;
        if ( tintEnabled ) {
            applyTint( drawableLeft );
            applyTint( drawableTop );
            applyTint( drawableRight );
            applyTint( drawableBottom );
            invalidate();
        }
    }

    private void applyTint( Drawable drawable ) {
        // Null slots are skipped, and no tint is applied for black. The value tintDrawable returns
        // is dropped, so the stored fields are not replaced.
        if ( drawable == null || tintColor == Color.BLACK ) {
            return;
        }
        BitmapUtils.tintDrawable( drawable, tintColor );
    }
}
