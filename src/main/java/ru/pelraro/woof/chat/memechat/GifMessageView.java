/*
 * Shows a chat file message as a GIF inside the message bubble. Binding a new message picks a size
 * strategy from the aspect ratio, asks the image loader for the original quality through
 * loadingHandler, and sizes the view from the message's dimensions. An animated original goes to
 * gifController, whose listener (installed in initMediaView) puts the decoded GifDrawable on
 * gifView; any other result is shown as a still bitmap and saved to mediaStorage. initMediaView
 * needs container and gifController set beforehand, and unbind releases the loader, the drawable
 * and the controller.
 */
package ru.pelraro.woof.chat.memechat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import life.o.R;
import pl.droidsonroids.gif.GifDrawable;
import ru.pelraro.woof.chat.message.ChatFileMessage;
import ru.pelraro.woof.chat.message.MediaMessage;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.loader.ImageLoader;
import ru.pelraro.woof.loader.ImageLoader.BitmapImageRequest;
import ru.pelraro.woof.loader.ImageLoader.GifResult;
import ru.pelraro.woof.loader.ImageLoader.ImageCallback;
import ru.pelraro.woof.loader.ImageLoader.ImageRequest;
import ru.pelraro.woof.media2.ImageQuality;
import ru.pelraro.woof.media2.MediaStoreBase;
import ru.pelraro.woof.util.MediaUtils;

@SuppressLint({"ViewConstructor"})
public class GifMessageView extends BaseMessageView {
    // One callback instance serves every bind of this view, so unbind can pass the same object to
    // release it.
    private final ImageCallback<?> loadingHandler = new ImageCallback<ImageRequest>() {
        @Override
        public final ImageQuality getLoadType() {
            return ImageQuality.ORIGINAL;
        }

        @Override
        public final void onStart() {
            // Clears the previous animation, so a recycled view shows nothing from the old message
            // while the new load runs.
            GifMessageView.this.gifView.setGifDrawable(null);
        }

        // Nothing is restored on failure, so the view stays as onStart left it.
        @Override
        public final void onFailure() {
        }

        @Override
        public final void onResult(ImageRequest result, ImageQuality quality) {
            // In this branch the result is cast to BitmapImageRequest, so any result that is not
            // an original GifResult must carry a bitmap.
            if (quality != ImageQuality.ORIGINAL || !(result instanceof GifResult)) {
                // Not an animated original: show it as a still image
                BitmapImageRequest staticImage = (BitmapImageRequest) result;
                GifMessageView.this.gifView.setImageBitmap(staticImage.bitmap);
                GifMessageView.this.updateSize();
                // Only the still-image path saves the bound message to mediaStorage; the animated
                // path does not.
                GifMessageView.this.mediaStorage.save((MediaMessage) GifMessageView.this.getBoundMessage());
            } else {
                // Decoding continues in gifController, which reports the drawable back through the
                // listener set in initMediaView.
                GifMessageView.this.gifController.load((GifResult) result);
            }
        }
    };
    private GifMediaView gifView;
    /** The listener the options carry for taps on the GIF. */
    final MessageViewOptions mediaClickListener;
    MediaStoreBase mediaStorage;
    GifFileLoader gifController;
    ImageLoader imageLoader;

    @Override
    public final void bindMessage(ChatMessage message) {
        bindMessage((ChatFileMessage) message);
    }

    @Override
    public final void accept(Object item) {
        bindMessage((ChatFileMessage) item);
    }

    public GifMessageView(Context context, MessageViewOptions messageViewOptions) {
        super(context, messageViewOptions);
        this.mediaClickListener = messageViewOptions;
    }

    @SuppressLint({"NewApi"})
    final void initMediaView() {
        // Starts with the default size strategy; bindMessage replaces it for each new message.
        this.gifView = GifMediaView_.create(getContext(), ImageSizeConfigs.createDefaultImageSize(getResources()));
        this.gifView.setForeground(ContextCompat.getDrawable(getContext(), R.drawable.snip_article_outline));
        this.container.addView(this.gifView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.gifView.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                Rect cropBounds = new Rect();
                // Fills cropBounds with the visible part of gifView, so the tap handler receives
                // both the message and where it sat on screen.
                MediaUtils.getVisibleBounds(GifMessageView.this.gifView, cropBounds);
                GifMessageView.this.mediaClickListener.onMediaClick((ChatFileMessage) GifMessageView.this.getBoundMessage(), cropBounds);
            }
        });
        this.gifView.setOnLongClickListener(this.longClickListener);
        // Each drawable the controller decodes lands on gifView; this line needs gifController to
        // be set before initMediaView runs.
        this.gifController.listener = new GifFileLoader.GifLoadListener() {
            @Override
            public final void onGifLoaded(GifDrawable gifDrawable) {
                GifMessageView.this.gifView.setGifDrawable(gifDrawable);
            }
        };
    }

    private void bindMessage(ChatFileMessage msg) {
        // Compared before super.bindMessage changes the bound message: binding the same instance
        // again skips reloading and resizing.
        boolean rebind = getBoundMessage() == msg;
        super.bindMessage(msg);
        // Up to 4:3 uses the narrow strategy, wider images the wide one
        SnipMeasureStrategy imageStrategy = ((float) msg.getWidth() / ((float) msg.getHeight()) <= 1.33333f ? 1 : null) != null ? ImageSizeConfigs.createDefaultImageSize(getResources()) : ImageSizeConfigs.createWideImageSize(getResources());
        // The strategy is computed even on a rebind but applied only for a new message.
        if (!rebind) {
            this.gifView.setStrategy(imageStrategy);
            this.imageLoader.bind(msg, this.loadingHandler);
            updateSize();
        }
    }

    private void updateSize() {
        ChatFileMessage msg = (ChatFileMessage) getBoundMessage();
        if (msg != null) {
            int width = msg.getWidth();
            int height = msg.getHeight();
            // Only 0x0 counts as unknown size, and a layout pass is requested only when
            // setVideoSize returns true.
            if (!(width == 0 && height == 0) && this.gifView.getStrategy().setVideoSize(width, height)) {
                this.gifView.requestLayout();
            }
        }
    }

    @Override
    public final void unbind() {
        // Releases the loader, clears the drawable and closes the controller, so a recycled view
        // keeps nothing from the old message.
        super.unbind();
        this.imageLoader.unbind(this.loadingHandler);
        this.gifView.setGifDrawable(null);
        this.gifController.close();
    }
}
