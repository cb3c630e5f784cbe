package ru.pelraro.woof.profile.avatar;

import android.content.Context;

import life.o.R;

/**
 * Where the round avatar aperture sits in a view of a given size: the largest circle that keeps
 * the chooser's control margin free on each side, centred in the view.
 */
public final class AvatarCropMath {

    private AvatarCropMath() {
    }

    /**
     * The aperture's bounding square: top-left corner (x, y) and the circle's radius, in pixels.
     */
    public static final class CropRect {
        public int x;
        public int y;
        public int radius;
    }

    public static void computeRect(Context context, int width, int height, CropRect out) {
        final int margin = context.getResources().getDimensionPixelSize(R.dimen.avatar_chooser_controls_margin);
        out.radius = Math.max(0, Math.min(width, height) / 2 - margin);
        out.x = width / 2 - out.radius;
        out.y = height / 2 - out.radius;
    }
}
