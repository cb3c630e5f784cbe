/*
 * Spaces the items of an ItemPickerBase list with the picker's paddings. The first item gets
 * edgePadding on its leading side and the last item gets it on its trailing side. Every inner item
 * gets itemPadding on both sides. Leading and trailing swap to right and left in right-to-left
 * layouts. Padding is read from the picker on each call, so it reflects whatever setUp loaded.
 */
package ru.pelraro.woof.editor.filters;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

final class ItemPickerItemDecoration extends RecyclerView.ItemDecoration {
    final ItemPickerBase picker;
    final boolean rtl;
    final boolean vertical;

    ItemPickerItemDecoration(ItemPickerBase picker, boolean rtl) {
        this.picker = picker;
        this.vertical = false;
        this.rtl = rtl;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        final int pos = parent.getChildAdapterPosition(view);

        // A single-item list matches position 0 first, so its only item gets edge padding on the
        // leading side and item padding on the trailing side.
        if (pos == 0) {
            if (vertical) {
                setVerticalInsets(outRect, rtl, picker.edgePadding, picker.itemPadding);
            } else {
                setHorizontalInsets(outRect, rtl, picker.edgePadding, picker.itemPadding);
            }

        } else if (pos == parent.getAdapter().getItemCount() - 1) {
            if (vertical) {
                setVerticalInsets(outRect, rtl, picker.itemPadding, picker.edgePadding);
            } else {
                setHorizontalInsets(outRect, rtl, picker.itemPadding, picker.edgePadding);
            }

        } else {
            if (vertical) {
                outRect.top = picker.itemPadding;
                outRect.bottom = picker.itemPadding;
            } else {
                outRect.left = picker.itemPadding;
                outRect.right = picker.itemPadding;
            }
        }
    }

    private static void setHorizontalInsets(final Rect rect,
                                            final boolean rtl,
                                            final int start,
                                            final int end) {
        // In right-to-left the start edge is the right side; for example, start 16 and end 8 give
        // left 8 and right 16.
        if (rtl) {
            rect.left = end;
            rect.right = start;
        } else {
            rect.left = start;
            rect.right = end;
        }
    }

    private static void setVerticalInsets(final Rect rect,
                                          final boolean rtl,
                                          final int start,
                                          final int end) {
        if (rtl) {
            rect.top = end;
            rect.bottom = start;
        } else {
            rect.bottom = end;
            rect.top = start;
        }
    }
}
