/*
 * Shows a GIF inside a meme-chat snip, reusing ImageSnipView's layout and text handling. Its
 * loadingHandler, returned by getLoadingHandler, requests the original quality, hands animated
 * results to gifController and shows anything else as a still bitmap saved to mediaStorage.
 * gifView, mediaStorage and gifController are filled in by the subclass before use, and unbind
 * clears the drawable and closes the controller.
 */
package ru.pelraro.woof.chat.memechat;

import android.annotation.SuppressLint;
import android.content.Context;

import ru.pelraro.woof.loader.ImageLoader.BitmapImageRequest;
import ru.pelraro.woof.loader.ImageLoader.GifResult;
import ru.pelraro.woof.loader.ImageLoader.ImageCallback;
import ru.pelraro.woof.loader.ImageLoader.ImageRequest;
import ru.pelraro.woof.media2.ImageQuality;
import ru.pelraro.woof.media2.MediaStoreBase;

@SuppressLint({"ViewConstructor"})
public class GifSnipView extends ImageSnipView {
    // The same handler instance is used for every load of this view.
    private final ImageCallback<ImageRequest> loadingHandler = new ImageCallback<ImageRequest>() {
        @Override
        public final ImageQuality getLoadType() {
            return ImageQuality.ORIGINAL;
        }

        @Override
        public final void onStart() {
            // Clears the old animation while the new load runs; onFailure leaves it cleared.
            GifSnipView.this.gifView.setGifDrawable(null);
        }

        @Override
        public final void onFailure() {
        }

        @Override
        public final void onResult(ImageRequest result, ImageQuality quality) {
            // Any result that is not an original GifResult must be a BitmapImageRequest, since the
            // cast below is unconditional.
            if (quality != ImageQuality.ORIGINAL || !(result instanceof GifResult)) {
                // Not an animated original: show it as a still image
                BitmapImageRequest staticImage = (BitmapImageRequest) result;
                // thumbnailView and gifView refer to the same view, so the still image and the
                // drawable share one surface.
                GifSnipView.this.thumbnailView.setImageBitmap(staticImage.bitmap);
                // Resizes the thumbnail for the bitmap just set, then saves the snip's message to
                // mediaStorage.
                GifSnipView.this.updateThumbnailLayout();
                GifSnipView.this.mediaStorage.save(GifSnipView.this.message);
            } else {
                // The drawable arrives later through the listener the subclass sets on the
                // controller.
                GifSnipView.this.gifController.load((GifResult) result);
            }
        }
    };
    GifMediaView gifView;
    MediaStoreBase mediaStorage;
    GifFileLoader gifController;

    public GifSnipView(Context context, MemeChatActions snipViewOptions) {
        super(context, snipViewOptions);
    }

    @Override
    public final void unbind() {
        super.unbind();
        // Clearing the drawable and then closing the controller leaves a recycled view without the
        // old animation.
        this.gifView.setGifDrawable(null);
        this.gifController.close();
    }

    @Override
    public ImageCallback<ImageRequest> getLoadingHandler() {
        return this.loadingHandler;
    }
}
