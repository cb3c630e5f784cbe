package ru.pelraro.woof.stickers;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Holds the context used for loading. Callbacks report either a bitmap or a failure.
 */
public class StickerImageLoader {

    public Context context;

    protected StickerImageLoader() {
    }

    public interface ImageLoadCallback {

        void onLoaded(Bitmap bitmap);

        void onLoadFailed();
    }
}
