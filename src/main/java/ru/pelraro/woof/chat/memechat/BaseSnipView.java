/*
 * Photo-message card that shows a thumbnail through an image loader. bind stores the message and,
 * when it has a thumbnail, registers the single loadingHandler with the loader; unbind unregisters
 * the same handler and drops the message. The handler clears the image when loading starts. On a
 * bitmap result it sets the image and resizes the thumbnail view to the message's image
 * dimensions.
 */
package ru.pelraro.woof.chat.memechat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.LinearLayout;

import ru.pelraro.woof.chat.message.ChatPhotoMessage;
import ru.pelraro.woof.loader.ImageLoader;
import ru.pelraro.woof.media2.ImageQuality;

@SuppressLint("ViewConstructor")
public abstract class BaseSnipView extends LinearLayout implements MessageBinder<ChatPhotoMessage> {

    RoundedMediaView thumbnailView;

    ImageLoader imageLoader;

    protected final MemeChatActions snipListener;

    protected ChatPhotoMessage message;

    public BaseSnipView(Context context, MemeChatActions snipListener) {
        super(context);
        this.snipListener = snipListener;
    }

    final void updateThumbnailLayout() {
        // The measure strategy is given the message's image width and height, and a layout pass is
        // requested only when it reports a change. This reads message, so a message must be bound.
        if (thumbnailView.getStrategy().setVideoSize(message.getImageWidth(), message.getImageHeight())) {
            thumbnailView.requestLayout();
        }
    }

    public void setMessage(ChatPhotoMessage message) {
        this.message = message;
        if (!message.hasThumbnail()) {
            thumbnailView.setVisibility(GONE);
        } else {
            thumbnailView.setVisibility(VISIBLE);
            imageLoader.bind(message, getLoadingHandler());
        }
        // Runs in both branches, so the thumbnail's size follows the new message even while it is
        // hidden.
        updateThumbnailLayout();
    }

    @Override
    public void bind(Object object) {
        setMessage((ChatPhotoMessage) object);
    }

    @Override
    public void unbind() {
        imageLoader.unbind(getLoadingHandler());
        message = null;
    }

    /**
     * One handler instance per view, so bind and unbind hand the loader the same object.
     */
    private final ImageLoader.ImageCallback<ImageLoader.ImageRequest> loadingHandler = new ImageLoader.ImageCallback<ImageLoader.ImageRequest>() {
        @Override
        public ImageQuality getLoadType() {
            return ImageQuality.MAX_THUMBNAIL;
        }

        @Override
        public void onStart() {
            // Clearing here means a previous image is not shown while the new one loads.
            thumbnailView.setImageBitmap(null);
        }

        @Override
        public void onResult(ImageLoader.ImageRequest request, ImageQuality type) {
            // Results that are not bitmap requests are ignored and leave the view unchanged.
            if (request instanceof ImageLoader.BitmapImageRequest) {
                ImageLoader.BitmapImageRequest bitmapRequest = (ImageLoader.BitmapImageRequest) request;
                thumbnailView.setImageBitmap(bitmapRequest.bitmap);
                updateThumbnailLayout();
            }
        }

        @Override
        public void onFailure() {
        }
    };

    public ImageLoader.ImageCallback<ImageLoader.ImageRequest> getLoadingHandler() {
        return loadingHandler;
    }
}
