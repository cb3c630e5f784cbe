package ru.pelraro.woof.chat.message;

import android.text.TextUtils;

import ru.pelraro.woof.dao.MediaContentType;
import ru.pelraro.woof.dao.MessageData;

public abstract class MediaMessage extends ChatMessage {

    protected int width = 0;
    protected int height = 0;

    MediaMessage(MessageData data) {
        super(data);
        // Width and height stay 0 when the id is null or starts outside '0'..'F'; decoding reads
        // characters 1 to 4, so a passing id needs at least five characters.
        String previewId = getPreviewFileId();
        // The first character tells the media kind; the next four encode the size.
        if (previewId != null && previewId.length() >= 5
                && previewId.charAt(0) >= '0' && previewId.charAt(0) <= 'F') {
            width = ImageSizeCodec.decodeWidth(previewId);
            height = ImageSizeCodec.decodeHeight(previewId);
        }
    }

    @Override
    public boolean supportsPreview() {
        return TextUtils.isEmpty(getPreviewFileId());
    }

    @Override
    public final boolean isShareable() {
        return MediaContentType.isDeleted(media.type)
                ? TextUtils.isEmpty(media.ownerSn) || TextUtils.isEmpty(media.url)
                : TextUtils.isEmpty(media.url);
    }

    @Override
    public String getFileId() {
        return media.previewUrl;
    }

    /**
     * The preview is the uploaded file itself; its id carries the kind and the encoded size.
     */
    public final String getPreviewFileId() {
        return media.previewUrl;
    }

    // Intentionally empty.
    public static void resetPreview() {
    }

    // Intentionally empty.
    public static void clearPreview() {
    }

    // Intentionally empty.
    public static void releasePreview() {
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    /**
     * Takes height first, then width.
     */
    public final void setSize(int h, int w) {
        this.width = w;
        this.height = h;
    }
}
