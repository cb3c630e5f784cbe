/*
 * Base FrameLayout for one cell of the horizontal snap row. The adapter passes items to accept,
 * which casts them to SnapItem for bind, and init sizes the cell.
 */
package ru.pelraro.woof.screen.snap;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ru.pelraro.woof.adapter.ItemBinder;

public class BaseSnapViewItem extends FrameLayout implements ItemBinder {

    @Override
    public void accept(Object o) {
        bind((SnapItem) o);
    }

    public BaseSnapViewItem(Context context) {
        super(context);
    }

    int width;

    final void init() {
        // Uses the width field, so subclasses must assign it before calling init; a width left at
        // zero gives a zero-width cell, and the height wraps the content.
        setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void bind(SnapItem item) {
    }
}
