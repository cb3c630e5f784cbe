/*
 * Cell shown for the placeholder slot; it adds nothing to the base cell.
 */
package ru.pelraro.woof.screen.snap;

import android.content.Context;

public class SnapStubItemView extends BaseSnapViewItem {

    public SnapStubItemView(Context context) {
        super(context);
    }
}
