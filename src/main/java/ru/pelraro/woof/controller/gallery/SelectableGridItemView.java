/*
 * Grid cell for picking media. It loads the item's thumbnail and shows selection by shrinking the
 * content and showing a counter with the pick order. accept binds a ChatItem wrapping a
 * GalleryItem, then updateState applies the checked or unchecked look. It does this at once, or
 * after layout, because the shrink scale depends on the image's laid-out width. The animating
 * flag, set by the scale animations, decides whether a state change animates or jumps.
 */
package ru.pelraro.woof.controller.gallery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.net.Uri;
import android.support.v4.view.ViewCompat;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

import life.o.R;

import ru.pelraro.woof.adapter.ItemBinder;
import ru.pelraro.woof.chat.page.ChatItem;
import ru.pelraro.woof.util.ConnectionUtils;
import ru.pelraro.woof.util.ViewUtils;

public class SelectableGridItemView extends FrameLayout implements ItemBinder {
    /**
     * counter, imageView and contentHolder are assigned by the generated subclass after inflation.
     */
    TextView counter;
    ImageView imageView;
    ViewGroup contentHolder;

    private ChatItem<GalleryItem> currentItem;

    /**
     * True only while one of the 75 ms scale animations is running; it is cleared on end and on
     * cancel.
     */
    private boolean animating;

    public SelectableGridItemView(Context context) {
        super(context);
    }

    @Override
    public final void accept(Object o) {
        ChatItem<GalleryItem> item = (ChatItem<GalleryItem>) o;
        // Every load is requested at the grid cell size taken from resources, so the decoded image
        // matches the cell.
        int gridSize = getResources().getDimensionPixelSize(R.dimen.gallery_grid_size);

        if (ConnectionUtils.isContextAlive(getContext())) {
            // For a GIF, a still bitmap of the same URI is used as the thumbnail request, shown
            // until the animated drawable is ready.
            boolean isGif = item.getData().type == GalleryItem.GalleryItemType.Gif;

            com.bumptech.glide.BitmapRequestBuilder<Uri, com.bumptech.glide.load.resource.drawable.GlideDrawable> videoThumbnail = null;
            if (isGif) {
                com.bumptech.glide.BitmapTypeRequest<Uri> typeRequest = Glide
                        .with(getContext())
                        .load(item.getData().uri)
                        .asBitmap();
                com.bumptech.glide.load.resource.transcode.BitmapToGlideDrawableTranscoder transcoder =
                        new com.bumptech.glide.load.resource.transcode.BitmapToGlideDrawableTranscoder(getContext());
                // The transcoder turns the bitmap into a GlideDrawable so it can serve as the
                // thumbnail of a drawable request. DiskCacheStrategy.ALL keeps both the source and
                // the resized result on disk.
                videoThumbnail = typeRequest.transcode(transcoder,
                        com.bumptech.glide.load.resource.drawable.GlideDrawable.class)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                        .override(gridSize, gridSize);
            }

            DrawableRequestBuilder<Uri> request = Glide
                    .with(getContext())
                    .load(item.getData().uri)
                    .override(gridSize, gridSize)
                    .centerCrop()
                    .crossFade();
            // Items that are not GIFs load with no thumbnail request.
            if (isGif) {
                request.thumbnail(videoThumbnail);
            }

            request.into(imageView);
        }

        // Stored before updateState runs, because updateState reads it.
        this.currentItem = item;

        // getScale needs the image's laid-out width, so before the first layout the update is
        // posted to run later.
        if (ViewCompat.isLaidOut(this)) {
            updateState();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    updateState();
                }
            });
        }
    }

    /*package*/ final void updateState() {
        // Checked items show their index in the counter. During a running animation the change
        // animates; otherwise the cell jumps straight to the new state.
        if (currentItem.isChecked()) {
            if (animating) {
                setChecked(currentItem.getIndex());
            } else {
                setCheckedNoAnimation(currentItem.getIndex());
            }
        } else {
            if (animating) {
                animateUnchecked();
            } else {
                // Unchecked with no animation running: hide the counter and restore full size at
                // once.
                ViewUtils.setVisible(counter, false);
                contentHolder.setScaleX(1f);
                contentHolder.setScaleY(1f);
            }
        }
    }

    public ChatItem<GalleryItem> getCurrentItem() {
        return currentItem;
    }

    /**
     * Shows index + 1, so index 0 displays 1, and scales the content down to getScale() over 75
     * ms.
     */
    public void setChecked(int index) {
        counter.setText(String.valueOf(index + 1));

        final float scale = getScale();
        ViewUtils.setVisible(counter, true);
        contentHolder.animate()
                .scaleX(scale)
                .scaleY(scale)
                .setDuration(75)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        animating = true;
                    }

                    // Cancel and end both snap to the target scale, so an interrupted animation
                    // still leaves the final size in place.
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        contentHolder.setScaleX(scale);
                        contentHolder.setScaleY(scale);
                        animating = false;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        contentHolder.setScaleX(scale);
                        contentHolder.setScaleY(scale);
                        animating = false;
                    }
                })
                .start();
    }

    private void setCheckedNoAnimation(int index) {
        counter.setText(String.valueOf(index + 1));

        final float scale = getScale();
        ViewUtils.setVisible(counter, true);
        contentHolder.setScaleX(scale);
        contentHolder.setScaleY(scale);
    }

    /**
     * Hides the counter at once and animates the content back to full size over 75 ms.
     */
    public final void animateUnchecked() {
        ViewUtils.setVisible(counter, false);
        contentHolder.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(75)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        animating = true;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        contentHolder.setScaleX(1f);
                        contentHolder.setScaleY(1f);
                        animating = false;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        contentHolder.setScaleX(1f);
                        contentHolder.setScaleY(1f);
                        animating = false;
                    }
                })
                .start();
    }

    /**
     * Gives a scale that insets the content by selected_padding on each side. For example, padding
     * 8 px and width 200 px give 1 - 16/200 = 0.92.
     */
    private float getScale() {
        final float padding = getResources().getDimension(R.dimen.selected_padding);
        return 1 - 2 * padding / imageView.getWidth();
    }
}
