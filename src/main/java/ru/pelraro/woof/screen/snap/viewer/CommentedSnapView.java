/*
 * Card showing a referenced snap: its thumbnail, a name with an optional official badge, and a
 * gradient tinted from a colour swatch of the image. CommentedSnapView_ fills the view and
 * dependency fields after inflation. bind sets text and visibility, setupCommentedSnap starts an
 * asynchronous thumbnail load, and unbind clears the views and cancels pending loads.
 * AvatarRoundedTarget applies the same tinting when an avatar loads.
 */
package ru.pelraro.woof.screen.snap.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import life.o.R;

import ru.pelraro.woof.avatar.AvatarBinder;
import ru.pelraro.woof.avatar.AvatarListener;
import ru.pelraro.woof.controller.contact.FormattedName;
import ru.pelraro.woof.controller.contacts.NameFormatter;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.image.ImageSize;
import ru.pelraro.woof.loader.ImageLoader;
import ru.pelraro.woof.screen.snap.Snap;
import ru.pelraro.woof.util.BitmapColors;
import ru.pelraro.woof.util.UiUtils;
import ru.pelraro.woof.widget.RoundedBitmapView;

public class CommentedSnapView extends FrameLayout {
    TextView nameView;

    RoundedBitmapView imageView;

    View officialBadge;

    ViewGroup contentView;

    View gradientView;

    AvatarBinder avatarBinder;
    AvatarRoundedTarget avatarTarget;

    /**
     * Corner radius in pixels, read from a dimension resource.
     */
    int radius;

    /**
     * Background of gradientView; its bottom corners are rounded by CommentedSnapView_ once views
     * are found.
     */
    final GradientDrawable gradientDrawable = new GradientDrawable();

    public CommentedSnapView(Context context) {
        super(context);
    }

    public CommentedSnapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentedSnapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    NameFormatter nameFormatter;

    /**
     * A null name hides the whole content group, while the badge follows isOffcial independently.
     * Only the name part of the formatted result is shown.
     */
    public final void bind(String name, String alias, boolean isOffcial) {
        UiUtils.setVisible(contentView, name != null);
        UiUtils.setVisible(officialBadge, isOffcial);

        if (name != null) {
            FormattedName formatted = nameFormatter.format(name, alias);
            nameView.setText(formatted.name);
        }
    }

    ImageLoader snapLoader;

    public void setupCommentedSnap(Snap commentedSnap) {
        snapLoader.load(commentedSnap, loaderCallback);
    }

    /**
     * A single callback instance, so unbind can cancel the load by the same reference.
     */
    private ImageLoader.Callback<ImageLoader.BitmapResult> loaderCallback = new ImageLoader.Callback() {
        @Override
        public final void onLoaded(ImageLoader.Result snap, ImageSize size) {
            // The result is cast to BitmapResult; any other result type throws ClassCastException.
            Bitmap bmp = ((ImageLoader.BitmapResult) snap).bitmap;
            imageView.setImageBitmap(bmp);

            final GradientDrawable gradientDrawable = CommentedSnapView.this.gradientDrawable;
            View targetView = gradientView;

            int bg;
            // Uses the swatch's colour when one is found, otherwise the primary_calm_transparent
            // resource colour.
            android.support.v7.graphics.Palette.Swatch swatch = BitmapColors.getSwatch(bmp);
            if (swatch != null) {
                bg = swatch.getRgb();
            } else {
                bg = ContextCompat.getColor(targetView.getContext(), R.color.primary_calm_transparent);
            }

            // With the drawable's default top-to-bottom orientation this fades from transparent at
            // the top to bg at the bottom; bg 0xFF336699 gives colours 0x00336699 and 0xFF336699.
            gradientDrawable.setColors(new int[]{
                    android.support.v4.graphics.ColorUtils.setAlphaComponent(bg, 0),
                    bg});

            targetView.setBackground(gradientDrawable);
        }

        @Override
        public final ImageSize getSize() {
            return ImageSize.MAX_THUMBNAIL;
        }

        // Start and error are ignored, so a failed load leaves the image as it was.
        @Override public final void onStart() {}
        @Override public final void onError() {}
    };

    /**
     * Clears text and image and cancels both the thumbnail load and any avatar load, so a reused
     * view gets no late result.
     */
    public final void unbind() {
        nameView.setText("");
        imageView.setImageBitmap(null);

        snapLoader.cancel(loaderCallback);
        avatarBinder.cancel(avatarTarget);
    }

    /**
     * Avatar load target that shows the bitmap and tints its own gradient drawable the same way
     * the thumbnail callback does.
     */
    static final class AvatarRoundedTarget extends AvatarListener {
        final GradientDrawable gradientDrawable = new GradientDrawable();

        View gradientView;
        AvatarRoundedTarget(RoundedBitmapView view, View gradientView, int radius) {
            super(view);
            this.gradientView = gradientView;
            // Radii come in pairs for top-left, top-right, bottom-right and bottom-left, so only
            // the bottom corners are rounded.
            gradientDrawable.setCornerRadii(new float[]{0,0,0,0,radius, radius, radius, radius});
        }

        @Override
        protected final void onAvatarLoaded(Object view,
                           UiContact uiContact,
                           Bitmap bitmap) {
            final RoundedBitmapView imageView = (RoundedBitmapView) view;
            // A null bitmap leaves the image and gradient unchanged.
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                imageView.requestLayout();

                final GradientDrawable gradientDrawable = this.gradientDrawable;
                View targetView = gradientView;

                int bg;
                android.support.v7.graphics.Palette.Swatch swatch = BitmapColors.getSwatch(bitmap);
                if (swatch != null) {
                    bg = swatch.getRgb();
                } else {
                    bg = ContextCompat.getColor(targetView.getContext(), R.color.primary_calm_transparent);
                }

                gradientDrawable.setColors(new int[]{
                        android.support.v4.graphics.ColorUtils.setAlphaComponent(bg, 0),
                        bg});

                targetView.setBackground(gradientDrawable);
            }
        }
    }
}
