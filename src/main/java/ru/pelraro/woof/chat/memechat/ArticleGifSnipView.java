/*
 * Shows a GIF from an article. setMessage picks a sizing strategy from the image aspect ratio
 * before the base binding runs. loadingHandler asks for original quality; it sends a GIF result to
 * gifLoader and shows any other result as a still thumbnail. unbind drops the drawable and closes
 * gifLoader after the base cleanup.
 */
package ru.pelraro.woof.chat.memechat;

import android.annotation.SuppressLint;
import android.content.Context;

import ru.pelraro.woof.chat.message.ChatPhotoMessage;
import ru.pelraro.woof.loader.ImageLoader.BitmapImageRequest;
import ru.pelraro.woof.loader.ImageLoader.GifResult;
import ru.pelraro.woof.loader.ImageLoader.ImageCallback;
import ru.pelraro.woof.loader.ImageLoader.ImageRequest;
import ru.pelraro.woof.media2.ImageQuality;
import ru.pelraro.woof.media2.MediaStoreBase;

/**
 * Responsible for rendering a snip for gif within article.
 */
@SuppressLint("ViewConstructor")
public class ArticleGifSnipView extends BaseArticleSnipView {

    MediaStoreBase statsTracker;
    GifFileLoader gifLoader;
    GifMediaView gifView;

    public ArticleGifSnipView(Context context, MemeChatActions snipListener) {
        super(context, snipListener);
    }

    @Override
    public final void accept(ChatPhotoMessage item) {
        setMessage(item);
    }

    @Override
    public final void setMessage(ChatPhotoMessage message) {
        SnipMeasureStrategy strategy;
        // ratio is width over height. 1000x1000 gives 1.0 and the default size, while 1600x900
        // gives about 1.78 and the wide size. A zero height yields Infinity or NaN, and both fall
        // to the wide branch.
        float ratio = (float) message.getImageWidth() / (float) message.getImageHeight();
        if (ratio <= 1.33333f) {
            strategy = ImageSizeConfigs.createDefaultImageSize(getResources());
        } else {
            strategy = ImageSizeConfigs.createWideImageSize(getResources());
        }
        thumbnailView.setStrategy(strategy);
        super.setMessage(message);
    }

    @Override
    public final void unbind() {
        super.unbind();
        gifView.setGifDrawable(null);
        gifLoader.close();
    }

    private final ImageCallback<ImageRequest> loadingHandler = new ImageCallback<ImageRequest>() {
        @Override
        public void onStart() {
            // The current drawable is removed when a new load starts, so the previous GIF is not
            // shown meanwhile.
            gifView.setGifDrawable(null);
        }

        @Override
        public ImageQuality getLoadType() {
            return ImageQuality.ORIGINAL;
        }

        @Override
        public void onResult(ImageRequest result, ImageQuality resolution) {
            if (resolution == ImageQuality.ORIGINAL && result instanceof GifResult) {
                gifLoader.load((GifResult) result);
            } else {
                // Any result that is not an original-quality GifResult must be a
                // BitmapImageRequest or this cast throws. Its bitmap is shown, the thumbnail
                // layout is refreshed and the message is passed to statsTracker.save.
                BitmapImageRequest imageRequest = (BitmapImageRequest) result;
                thumbnailView.setImageBitmap(imageRequest.bitmap);
                updateThumbnailLayout();
                statsTracker.save(message);
            }
        }

        @Override
        public void onFailure() {

        }
    };

    @Override
    public ImageCallback<ImageRequest> getLoadingHandler() {
        return loadingHandler;
    }
}
