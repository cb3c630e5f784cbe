/*
 * Fills a media view and a text view for one chat message according to its type. bind() stores the
 * message, hides both views for telechat messages, and otherwise chooses text, image, image with
 * caption, link preview or sticker handling. Images go through the image loader, whose callback
 * sets the bitmap and sizes the view from the message's declared size, or from the bitmap's size
 * when none is declared. Sticker sizes are scaled by a factor that stays 1 up to xhdpi and grows
 * in proportion above it.
 */
package ru.pelraro.woof.chat.memechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.chat.message.MediaMessage;
import ru.pelraro.woof.chat.message.SnapImageMessage;
import ru.pelraro.woof.chat.message.SnapVideoMessage;
import ru.pelraro.woof.chat.message.StickerMessage;
import ru.pelraro.woof.chat.message.ChatPhotoMessage;
import ru.pelraro.woof.loader.ImageLoader;
import ru.pelraro.woof.media2.ImageQuality;
import ru.pelraro.woof.stickers.Sticker;
import ru.pelraro.woof.stickers.StickerPack;
import ru.pelraro.woof.stickers.basic.BasicStickerController;
import ru.pelraro.woof.util.ConnectionUtils;
import ru.pelraro.woof.util.ViewUtils;

class MessageMediaBinder {

    RoundedMediaView mediaView;

    TextView textView;

    ImageLoader imageLoader;

    BasicStickerController stickerController;

    private final float density;

    public MessageMediaBinder(Context context) {
        final int deviceDensity = context.getResources().getDisplayMetrics().densityDpi;
        // Example: a 480 dpi screen gives 480 / 320 = 1.5, so a 100-pixel sticker width becomes
        // 150; any screen at or below 320 dpi keeps factor 1.
        density = deviceDensity > DisplayMetrics.DENSITY_XHIGH ? ((float) deviceDensity / DisplayMetrics.DENSITY_XHIGH) : 1;
    }

    /**
     * imageLoadCallback and applyMessageSize read this field instead of taking a parameter, so
     * they always use the most recently bound message.
     */
    ChatMessage message;

    final void bind(ChatMessage message) {
        this.message = message;

        if (message.isTelechat()) {
            ViewUtils.setVisible(mediaView, false);
            ViewUtils.setVisible(textView, false);
        } else {
            switch (message.getType()) {

                case TEXT:
                    textView.setText(message.media.text);
                    ViewUtils.setVisible(mediaView, false);
                    break;

                // Plain image, video and GIF messages show no caption, because bindImage hides the
                // text view.
                case IMAGE:
                case VIDEO:
                case GIF:
                    bindImage(message);
                    break;

                // bindText shows the caption after bindImage has hidden it, so snap messages end
                // up with both media and text.
                case SNAP_IMAGE:
                    final SnapImageMessage snapImage = (SnapImageMessage) message;
                    bindText(snapImage, snapImage.text);
                    break;

                case SNAP_VIDEO:
                    final SnapVideoMessage snapVideo = (SnapVideoMessage) message;
                    bindText(snapVideo, snapVideo.text);
                    break;

                // The title appears only when it is non-empty; otherwise the text view stays
                // hidden from bindImage.
                case URL_SNIP:
                    ChatPhotoMessage urlMessage = (ChatPhotoMessage) message;
                    bindImage(urlMessage);
                    if (!TextUtils.isEmpty(urlMessage.getTitle())) {
                        ViewUtils.setVisible(textView, true);
                        textView.setText(urlMessage.getTitle());
                    }
                    break;

                case STICKER:

                    StickerMessage stickerMessage = (StickerMessage) message;

                    ViewUtils.setVisible(textView, false);

                    // The declared sticker size is looked up in its pack by id. A missing pack or
                    // sticker leaves the layout unchanged, and the image is still loaded.
                    StickerPack pack = stickerController.getStickerPackById(stickerMessage.packId);
                    if (pack != null) {
                        for (Sticker s : pack.stickers) {
                            BasicStickerController.StickerWrapper sw = (BasicStickerController.StickerWrapper) s;
                            if (stickerMessage.stickerId == sw.id) {
                                ViewGroup.LayoutParams lp = mediaView.getLayoutParams();
                                int swWidth = sw.width;
                                int swHeight = sw.height;

                                // Only positive declared sizes count; each is compared before
                                // scaling and written after multiplying by density.
                                boolean requestLayout = (swWidth > 0 && lp.width != swWidth);
                                requestLayout |= (swHeight > 0 && lp.height != swHeight);

                                if (requestLayout) {
                                    if (swWidth > 0) {
                                        lp.width = (int) (swWidth * density);
                                    }
                                    if (swHeight > 0) {
                                        lp.height = (int) (swHeight * density);
                                    }
                                    mediaView.setLayoutParams(lp);
                                }
                                // Stops at the first sticker in the pack with the matching id.
                                break;
                            }
                        }
                    }

                    Context context = mediaView.getContext();
                    String url = stickerMessage.getStickerUrl(context);

                    // When isContextAlive rejects the context, Glide is not called and the view
                    // keeps its previous image.
                    if (ConnectionUtils.isContextAlive(context)) {
                        Glide.with(context)
                                .load(url)
                                .asBitmap()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .centerCrop()
                                .fitCenter()
                                .into(new com.bumptech.glide.request.target.ViewTarget(mediaView) {
                                    @Override
                                    public void onResourceReady(Object resource, com.bumptech.glide.request.animation.GlideAnimation glideAnimation) {
                                        // asBitmap makes the resource a Bitmap, which this target
                                        // sets on mediaView directly.
                                        mediaView.setImageBitmap((Bitmap) resource);
                                    }
                                });
                    }

                    break;

                default:
                    ViewUtils.setVisible(mediaView, false);
                    ViewUtils.setVisible(textView, false);
                    break;
            }
        }
    }

    private void bindText(ChatMessage message, String text) {
        bindImage(message);

        ViewUtils.setVisible(textView, true);
        textView.setText(text);
    }

    private void bindImage(ChatMessage message) {
        ViewUtils.setVisible(textView, false);

        // The loader reports back through imageLoadCallback, whose onStart clears the previous
        // bitmap before the new one arrives.
        imageLoader.bind(message, imageLoadCallback);

        // A MediaMessage takes its declared size here, before any bitmap arrives.
        applyMessageSize();
    }

    /**
     * Only MediaMessage carries declared dimensions.
     */
    final void applyMessageSize() {
        if (message instanceof MediaMessage) {
            MediaMessage message = (MediaMessage) this.message;
            applySize(message.getWidth(), message.getHeight());
        }
    }

    /**
     * A 0 by 0 size is ignored, and the view re-lays out only when setVideoSize reports that the
     * size changed.
     */
    final void applySize(int nw, int nh) {
        if (nw != 0 || nh != 0) {
            if (mediaView.getStrategy().setVideoSize(nw, nh)) {
                mediaView.requestLayout();
            }
        }
    }

    final ImageLoader.ImageCallback<?> imageLoadCallback = new ImageLoader.ImageCallback<ImageLoader.BitmapImageRequest>() {
        @Override
        public void onResult(ImageLoader.BitmapImageRequest se, ImageQuality quality) {
            Bitmap bitmap = se.bitmap;
            mediaView.setImageBitmap(bitmap);

            // The declared size is used only when both width and height are non-zero. For example,
            // a MediaMessage with width 640 and height 0 is sized from the bitmap instead.
            boolean hasSize = message instanceof MediaMessage && ((MediaMessage) message).getWidth() != 0 && ((MediaMessage) message).getHeight() != 0;
            if (hasSize) {
                applyMessageSize();
            } else {
                applySize(bitmap.getWidth(), bitmap.getHeight());
            }
        }

        @Override
        public void onStart() {
            mediaView.setImageBitmap(null);
        }

        @Override
        public void onFailure() {

        }

        @Override
        public ImageQuality getLoadType() {
            return ImageQuality.MAX_THUMBNAIL;
        }
    };
}
