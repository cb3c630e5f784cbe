/*
 * Receives the result of the Glide bitmap load started by StickerImageLoader.loadImage and
 * forwards it to the caller's callback. A failure becomes onLoadFailed, with the exception and
 * drawable dropped, and a ready resource is passed on to onLoaded.
 */
package ru.pelraro.woof.stickers;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.SimpleTarget;

public final class StickerImageTarget extends SimpleTarget {

    final StickerImageLoader.ImageLoadCallback callback;

    final Sticker sticker;

    final StickerImageLoader imageLoader;

    public StickerImageTarget(StickerImageLoader imageLoader,
                              StickerImageLoader.ImageLoadCallback callback,
                              Sticker sticker) {
        this.imageLoader = imageLoader;
        this.callback = callback;
        this.sticker = sticker;
    }

    @Override
    public final void onLoadFailed(final Exception e, final Drawable drawable) {
        callback.onLoadFailed();
    }

    @Override
    public final void onResourceReady(final Object resource, final com.bumptech.glide.request.animation.GlideAnimation transition) {
        // The cast relies on loadImage requesting the image with asBitmap.
        final Bitmap bitmap = (Bitmap) resource;
        callback.onLoaded(bitmap);
    }
}
