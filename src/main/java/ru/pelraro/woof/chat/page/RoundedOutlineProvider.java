package ru.pelraro.woof.chat.page;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Clips a view to its bounds with rounded corners of the given radius (API 21+).
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
final class RoundedOutlineProvider extends ViewOutlineProvider {
    private final int radius;

    RoundedOutlineProvider(int radius) {
        this.radius = radius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
    }
}
