/*
 * Shows a sticker message as a bitmap inside the message bubble. bindMessage chooses a size
 * strategy from the message's aspect ratio, starts a MAX_THUMBNAIL load through loadingHandler and
 * sizes the view from the message dimensions. The result callback puts the bitmap on imageView and
 * resizes again, falling back to the bitmap's own size when the message has none. initMediaView
 * places imageView first in the container from getMediaContainer and then calls onMediaViewAdded;
 * both are protected, so subclasses may change the container or react to the added view.
 */
package ru.pelraro.woof.chat.memechat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

import life.o.R;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.chat.message.ChatStickerMessage;
import ru.pelraro.woof.loader.ImageLoader;
import ru.pelraro.woof.loader.ImageLoader.BitmapImageRequest;
import ru.pelraro.woof.loader.ImageLoader.ImageCallback;
import ru.pelraro.woof.loader.ImageLoader.ImageRequest;
import ru.pelraro.woof.media2.ImageQuality;
import ru.pelraro.woof.util.MediaUtils;

@SuppressLint({"ViewConstructor"})
public class ImageMessageView extends BaseMessageView {
    // One handler instance serves every bind, so unbind can release it.
    private final ImageCallback<?> loadingHandler = new ImageCallback() {
        @Override
        public void onResult(ImageRequest result, ImageQuality quality) {
            // Assumes every result is a BitmapImageRequest.
            Bitmap bitmap = ((BitmapImageRequest) result).bitmap;
            ImageMessageView.this.imageView.setImageBitmap(bitmap);
            ChatStickerMessage msg = (ChatStickerMessage) ImageMessageView.this.getBoundMessage();
            // Use the message's own size when known, otherwise the bitmap's
            if (msg != null && msg.getWidth() != 0 && msg.getHeight() != 0) {
                ImageMessageView.this.updateSize();
            } else {
                ImageMessageView.this.applySize(bitmap.getWidth(), bitmap.getHeight());
            }
        }

        @Override
        public ImageQuality getLoadType() {
            // Asks only for the largest thumbnail, not the original.
            return ImageQuality.MAX_THUMBNAIL;
        }

        @Override
        public void onStart() {
            // Clears the previous bitmap while the next one loads; a failure leaves it blank.
            ImageMessageView.this.imageView.setImageBitmap(null);
        }

        @Override
        public void onFailure() {
        }
    };
    ImageLoader imageLoader;
    private RoundedMediaView imageView;
    /** The listener the options carry for taps on the image. */
    final MessageViewOptions mediaClickListener;

    @Override
    public void bindMessage(ChatMessage message) {
        bindMessage((ChatStickerMessage) message);
    }

    @Override
    public void accept(Object item) {
        bindMessage((ChatStickerMessage) item);
    }

    public ImageMessageView(Context context, MessageViewOptions messageViewOptions) {
        super(context, messageViewOptions);
        this.mediaClickListener = messageViewOptions;
    }

    @SuppressLint({"NewApi"})
    final void initMediaView() {
        ViewGroup container = getMediaContainer();
        this.imageView = RoundedMediaView_.build(getContext(), ImageSizeConfigs.createDefaultImageSize(getResources()));
        this.imageView.setForeground(ContextCompat.getDrawable(getContext(), R.drawable.snip_article_outline));
        // Index 0 places the image before any children already in the container.
        container.addView(this.imageView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.imageView.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                Rect cropBounds = new Rect();
                // cropBounds receives the visible part of imageView, which goes to onMediaClick
                // with the bound sticker.
                MediaUtils.getVisibleBounds(ImageMessageView.this.imageView, cropBounds);
                ImageMessageView.this.mediaClickListener.onMediaClick((ChatStickerMessage) ImageMessageView.this.getBoundMessage(), cropBounds);
            }
        });
        this.imageView.setOnLongClickListener(this.longClickListener);
        // Hook called after the image is attached; empty here.
        onMediaViewAdded(container);
    }

    protected void onMediaViewAdded(ViewGroup viewGroup) {
    }

    protected ViewGroup getMediaContainer() {
        return this.container;
    }

    public void bindMessage(ChatStickerMessage msg) {
        // There is no same-message check here, so every bind restarts the load and reapplies the
        // strategy.
        super.bindMessage(msg);
        // Up to 4:3 uses the narrow strategy, wider images the wide one
        SnipMeasureStrategy imageStrategy = ((float) msg.getWidth() / ((float) msg.getHeight()) <= 1.33333f ? 1 : null) != null ? ImageSizeConfigs.createDefaultImageSize(getResources()) : ImageSizeConfigs.createWideImageSize(getResources());
        this.imageView.setStrategy(imageStrategy);
        this.imageLoader.bind(msg, this.loadingHandler);
        updateSize();
    }

    private void updateSize() {
        ChatStickerMessage msg = (ChatStickerMessage) getBoundMessage();
        if (msg != null) {
            applySize(msg.getWidth(), msg.getHeight());
        }
    }

    private void applySize(int width, int height) {
        // Skips only 0x0, and a layout pass follows only when setVideoSize returns true.
        if ((width != 0 || height != 0) && this.imageView.getStrategy().setVideoSize(width, height)) {
            this.imageView.requestLayout();
        }
    }

    @Override
    public final void unbind() {
        super.unbind();
        // Unbinds the loader; the last bitmap stays on imageView until the next onStart.
        this.imageLoader.unbind(this.loadingHandler);
    }
}
