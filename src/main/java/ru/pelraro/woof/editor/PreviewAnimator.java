package ru.pelraro.woof.editor;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import life.o.R;

import ru.pelraro.woof.screen.PreviewScreen;
import ru.pelraro.woof.util.ViewUtils;

/**
 * Holds the views of PreviewScreen and fades them in and out.
 */
public final class PreviewAnimator {
    public final View rootContainer;
    public final View contentContainer;
    public final ImageView pictureView;
    public final View editorControls;
    public final View bottomEditorControls;
    public final View closeHandle;
    private final LinearInterpolator interpolator;

    public final android.support.v4.view.animation.FastOutSlowInInterpolator animatorHelper = new android.support.v4.view.animation.FastOutSlowInInterpolator();

    /**
     * Pixel sizes read once from dimension resources when the animator is built.
     */
    public final int paddingTop;
    public final int paddingBottom;

    public PreviewAnimator(PreviewScreen previewScreen) {
        interpolator = new LinearInterpolator();

        rootContainer = previewScreen.findViewById(R.id.root_container);
        contentContainer = previewScreen.findViewById(R.id.content_container);
        editorControls = previewScreen.findViewById(R.id.editor_controls);
        bottomEditorControls = previewScreen.findViewById(R.id.bottom_editor_controls);
        closeHandle = previewScreen.findViewById(R.id.close_handle);

        pictureView = (ImageView) previewScreen.findViewById(R.id.picture_view);

        Resources resources = previewScreen.getContext().getResources();
        paddingTop = resources.getDimensionPixelSize(R.dimen.editor_padding_top);
        paddingBottom = resources.getDimensionPixelSize(R.dimen.editor_padding_bottom);
    }

    /**
     * Picker mode: the picture shrinks between the paddings to leave room for the picker list,
     * the tool row fades out and the close handle, which returns to the default mode, fades in.
     */
    public final void applySubtitleMode() {
        contentContainer.setPadding(0, paddingTop, 0, paddingBottom);
        fadeOut(editorControls);
        fadeIn(closeHandle);
    }

    /**
     * Undoes applySubtitleMode: the picture fills the screen again under the tool row.
     */
    public final void applyDefaultMode() {
        contentContainer.setPadding(0, 0, 0, 0);
        fadeIn(editorControls);
        fadeOut(closeHandle);
    }

    /** Fade out view and finally hide it. */
    public final void fadeOut(final View view) {
        // The view is hidden only in the end action, so it keeps its layout space while it fades.
        // Alpha stays at 0 afterwards.
        view.animate()
                .alpha(0)
                .setDuration(kFadeOutDuration)
                .setInterpolator(interpolator)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Runs only when the fade ends normally. A fadeIn started mid-fade cancels
                        // it, so the view stays visible.
                        ViewUtils.setVisible(view, false);
                    }
                });
    }

    /** Fade in view that was hidden previously. */
    public final void fadeIn(View view) {
        // Made visible before animating. Alpha is not reset here, so a view already at alpha 1
        // just appears.
        ViewUtils.setVisible(view, true);
        view.animate()
                .alpha(1)
                .setDuration(kFadeInDuration)
                .setInterpolator(interpolator);
    }

    /**
     * Durations are in milliseconds. The fade out is shorter than the fade in.
     */
    private static final long kFadeOutDuration = 150;
    private static final long kFadeInDuration = 250;

    /** Applies a corner radius given in view pixels to the rounded drawable of the image view. */
    public static void applyCornerRadius(ImageView imageView, int radius) {
        Drawable drawable = imageView.getDrawable();
        // Any other drawable type is left as it is.
        if (drawable instanceof android.support.v4.graphics.drawable.RoundedBitmapDrawable) {
            android.support.v4.graphics.drawable.RoundedBitmapDrawable roundedDrawable = (android.support.v4.graphics.drawable.RoundedBitmapDrawable) drawable;
            // Scale the radius from view size to bitmap size.
            float factor = (float) roundedDrawable.getBitmap().getWidth() / imageView.getWidth();
            // Example: iK width 1000 in a 500 px wide view gives factor 2, so a radius of 20
            // becomes 40.
            roundedDrawable.setCornerRadius(factor * radius);
        }
    }
}
