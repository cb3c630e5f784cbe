/*
 * Snap item view whose final bindDetails is empty, so that binding step does nothing.
 */
package ru.pelraro.woof.screen.snap;

import android.content.Context;

public class SnapProfileItemView extends SnapRecentItemView {
    public SnapProfileItemView(Context context) {
        super(context);
    }

    @Override
    protected final void bindDetails(SnapItem party) {
    }
}
