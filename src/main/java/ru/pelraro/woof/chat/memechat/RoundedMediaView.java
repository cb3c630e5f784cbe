/*
 * A rounded bitmap view whose measured size is decided only by a MeasureStrategy. The background
 * colour and corner radius are kept in package fields and applied by init(), so both must be set
 * before init() runs. The XML constructor leaves the strategy unset, so setStrategy must be called
 * before the view is first measured.
 */
package ru.pelraro.woof.chat.memechat;

import android.content.Context;
import android.util.AttributeSet;

import ru.pelraro.woof.widget.RoundedBitmapView;
import ru.pelraro.woof.widget.exo.MeasureStrategy;

public class RoundedMediaView extends RoundedBitmapView {

    /**
     * Null after the XML constructor; onMeasure dereferences it.
     */
    private MeasureStrategy strategy;

    int bgColor;

    int radius;

    public RoundedMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both constructors turn fit-center scaling off.
        useFitCenter = false;
    }

    public RoundedMediaView(Context context, MeasureStrategy strategy) {
        super(context);
        this.strategy = strategy;
        useFitCenter = false;
    }

    final void init() {
        setDefaultColor(bgColor);
        setCornerRadius(radius);
    }

    public void setStrategy(MeasureStrategy strategy) {
        // The argument must be non-null because equals is called on it. Passing an equal strategy
        // skips requestLayout, so repeated binds with the same sizing cause no relayout.
        if (!strategy.equals(this.strategy)) {
            this.strategy = strategy;
            this.requestLayout();
        }
    }

    public MeasureStrategy getStrategy() {
        return strategy;
    }

    // The size is decided entirely by the measure strategy
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measure must run before getWidth and getHeight are read, because those getters return
        // what the measure call produced.
        strategy.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(strategy.getWidth(), strategy.getHeight());
    }
}
