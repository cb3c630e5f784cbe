/*
 * Adds spacing between items of a three-column RecyclerView grid so that each column gives up the
 * same total width; inverted is only set false, so only the else branch runs.
 */
package ru.pelraro.woof.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spanCount = 3;
    private int spacing;
    private boolean inverted;

    public GridSpacingDecoration(int spacing) {
        this.spacing = spacing;
        this.inverted = false;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        final int position = parent.getChildAdapterPosition(view);
        final int column = position % spanCount;
        if (inverted) {
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            // Each column loses spacing * 2 / 3: with spacing 30, columns get left/right of 0/20,
            // 10/10 and 20/0, so every gap between neighbors is 30. Rows after the first get the
            // full spacing on top.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
