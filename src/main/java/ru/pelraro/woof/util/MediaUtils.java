package ru.pelraro.woof.util;

import android.graphics.Rect;
import android.view.View;

public final class MediaUtils {
    /* Returns the view's global visible rect, grown back to the full view height
       when the view is clipped vertically. */
    public static Rect getVisibleBounds(View view, Rect rect) {
        view.getGlobalVisibleRect(rect);
        int height = view.getHeight();

        // A top of 0 is taken as clipping at the upper edge, so the top is extended upward;
        // otherwise the bottom is extended down to the full height.
        if (rect.height() < height) {
            if (rect.top == 0) {
                rect.top = rect.bottom - height;
            } else {
                rect.bottom = rect.top + height;
            }
        }

        return rect;
    }
}
