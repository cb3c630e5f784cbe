package ru.pelraro.woof.util;

import android.graphics.Bitmap;
import android.support.v7.graphics.Palette;

/**
 * The main colour of a picture.
 */
public final class BitmapColors {
    private BitmapColors() {
    }

    /** The swatch that covers most of the bitmap, or null when it has none. Not for the UI thread. */
    public static Palette.Swatch getSwatch(Bitmap bitmap) {
        return MenuItemFinder.findMaxItem(Palette.from(bitmap).generate());
    }
}
