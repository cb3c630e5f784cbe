/*
 * Two ways of fitting content into its view: cropping to fill it, or fitting whole and centered.
 * Each constant sets the matching mode on a plain ImageView and on an ExoVideoView, so images and
 * videos are treated alike.
 */
package ru.pelraro.woof.chat.page;

import android.widget.ImageView;

import ru.pelraro.woof.widget.exo.ExoVideoView;

public enum ImageScaleType {
    /**
     * Fills the view and crops any overflow; video uses CROP.
     */
    CENTER_CROP {
        @Override
        void applyImageScale(ImageView imageView) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        @Override
        void applyVideoScale(ExoVideoView videoView) {
            videoView.setScaleMode(ExoVideoView.ScaleMode.CROP);
        }
    },
    /**
     * Shows the whole content inside the view; video uses FIT.
     */
    FIT_CENTER {
        @Override
        void applyImageScale(ImageView imageView) {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        @Override
        void applyVideoScale(ExoVideoView videoView) {
            videoView.setScaleMode(ExoVideoView.ScaleMode.FIT);
        }
    };

    abstract void applyVideoScale(ExoVideoView videoView);

    abstract void applyImageScale(ImageView imageView);
}
