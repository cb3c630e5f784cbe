/*
 * Shows a sticker image. Binding looks up the sticker in its pack through BasicStickerController
 * to size the ImageView, then loads the sticker URL with Glide. unbind clears that Glide load.
 * stickerImage, stickerScale and stickerController are package fields that this class reads but
 * does not assign, so they must be set before the first bind.
 */
package ru.pelraro.woof.chat.memechat;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.chat.message.StickerMessage;
import ru.pelraro.woof.stickers.Sticker;
import ru.pelraro.woof.stickers.StickerPack;
import ru.pelraro.woof.stickers.basic.BasicStickerController;
import ru.pelraro.woof.util.ConnectionUtils;

public class StickerMessageView extends BaseMessageView {

    ImageView stickerImage;

    /**
     * Factor applied to the sticker's raw pixel size when the image view is resized.
     */
    float stickerScale;

    BasicStickerController stickerController;

    @Override
    public void bindMessage(ChatMessage message) {
        // Both entry points cast to StickerMessage, so a message of another type throws
        // ClassCastException.
        bindSticker((StickerMessage) message);
    }

    @Override
    public void accept(Object message) {
        bindSticker((StickerMessage) message);
    }

    public StickerMessageView(Context context, MessageViewParams params) {
        super(context, params);
    }

    private void bindSticker(StickerMessage message) {
        // The base binding runs first; the resizing and image loading below only add to it.
        super.bindMessage(message);
        StickerPack pack = stickerController.getStickerPackById(message.packId);
        BasicStickerController.StickerWrapper wrapper = null;
        // An unknown pack leaves wrapper null, so the view keeps its current size but the image is
        // still loaded.
        if (pack != null) {
            for (Sticker sticker : pack.stickers) {
                // Every sticker in the pack is cast to StickerWrapper, and the first one whose id
                // matches is used.
                BasicStickerController.StickerWrapper candidate = (BasicStickerController.StickerWrapper) sticker;
                if (message.stickerId == candidate.id) {
                    wrapper = candidate;
                    break;
                }
            }
        }

        if (wrapper != null) {
            ViewGroup.LayoutParams currentParams = stickerImage.getLayoutParams();

            final int width = wrapper.width;
            final int height = wrapper.height;

            // The view is resized only when a positive raw dimension differs from the current one;
            // a zero or negative dimension keeps its current value.
            if ((width > 0 && currentParams.width != width) || (height > 0 && currentParams.height != height)) {
                final float scale = getStickerScale();

                if (width > 0) {
                    // The product is truncated toward zero: a width of 33 with scale 1.5 gives
                    // 49.5 and is set as 49.
                    currentParams.width = (int) (width * scale);
                }
                if (height > 0) {
                    currentParams.height = (int) (height * scale);
                }
                stickerImage.setLayoutParams(currentParams);
            }
        }

        String url = message.getStickerUrl(getContext());
        // When isContextAlive returns false, the load is skipped and the view keeps whatever it
        // showed before.
        if (ConnectionUtils.isContextAlive(getContext())) {
            // DiskCacheStrategy.ALL keeps both the downloaded source and the transformed bitmap on
            // disk, so later binds of the same URL can be served from the cache.
            Glide.with(getContext())
                    .load(url)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .fitCenter()
                    .into(stickerImage);
        }
    }

    private float getStickerScale() {
        return stickerScale;
    }

    @Override
    public void unbind() {
        super.unbind();
        // Cancels any pending Glide load into stickerImage, so a reused view does not receive the
        // previous message's sticker late.
        Glide.clear(stickerImage);
    }
}
