/*
 * Snap item view that keeps the base item handling but makes state refreshing a no-op and accepts
 * a bound object as a SnapItem.
 */
package ru.pelraro.woof.screen.snap;

import android.content.Context;
import android.util.AttributeSet;

public class ShowcaseSnapItemView extends SnapRecentItemView {
    @Override
    protected final void refreshState() {

    }

    public ShowcaseSnapItemView(Context context) {
        super(context);
    }
    public ShowcaseSnapItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void setItem(SnapItem item) {
        super.setItem(item);
    }

    @Override
    public final void bind(Object from) {
        // The cast is unchecked, so any other type throws ClassCastException, while null passes
        // through to setItem.
        super.setItem((SnapItem) from);
    }
}
