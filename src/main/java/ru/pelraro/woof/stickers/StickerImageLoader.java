package ru.pelraro.woof.stickers;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;

/**
 * Holds the context used for loading. Callbacks report either a bitmap or a failure.
 */
public class StickerImageLoader {

    public Context context;

    protected StickerImageLoader() {
    }

    /**
     * Loads the sticker's image as a bitmap; the callback gets it, or the failure, on the main
     * thread.
     */
    public void loadImage(Sticker sticker, ImageLoadCallback callback) {
        Glide.with(context).load(sticker.getImageUrl()).asBitmap().into(new StickerImageTarget(this, callback, sticker));
    }

    public interface ImageLoadCallback {

        void onLoaded(Bitmap bitmap);

        void onLoadFailed();
    }
}
