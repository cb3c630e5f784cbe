/*
 * RecyclerView decoration that puts the showcase's bottomPadding below each item.
 */
package ru.pelraro.woof.screen.showcase;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class BottomPaddingDecoration extends RecyclerView.ItemDecoration {
    final ShowcaseBlocks showcase;

    public BottomPaddingDecoration(ShowcaseBlocks showcase) {
        this.showcase = showcase;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The += keeps any bottom offset already in outRect, and bottomPadding is read on every
        // call.
        outRect.bottom += showcase.bottomPadding;
    }
}
