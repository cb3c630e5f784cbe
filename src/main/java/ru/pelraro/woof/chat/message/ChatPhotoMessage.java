/*
 * Link-snippet message that reports URL_SNIP. The constructor parses snippet metadata stored as
 * JSON in the data's attachmentUrl. The getters read the title, content type and first-image size
 * from it, falling back to null or 0 when the parse gave nothing or hasPreview is false. The text
 * getters return the media text, and a per-instance flag makes the missing-metadata log happen at
 * most once.
 */
package ru.pelraro.woof.chat.message;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import ru.pelraro.woof.dao.MessageData;
import ru.pelraro.woof.loader.UrlSnipResponse;
import ru.pelraro.woof.util.Logger;

public final class ChatPhotoMessage extends MediaMessage {

    /**
     * A single Gson instance shared by every message's parse.
     */
    public static final Gson gson = new Gson();

    /**
     * Null when attachmentUrl is empty or null; the field is public and not final, so outside code
     * can replace it.
     */
    public UrlSnipResponse urlSnipResponse;

    private boolean metaUnavailableReported = false;

    private ChatPhotoMessage(MessageData d) {
        super(d);

        String attachmentUrl = d.attachmentUrl;
        // Malformed JSON makes Gson throw JsonSyntaxException, and since nothing here catches it,
        // the exception leaves through create.
        if (!TextUtils.isEmpty(attachmentUrl)) {

            urlSnipResponse =
                    gson.fromJson(attachmentUrl, UrlSnipResponse.class);
        }
    }

    @Override
    public final MessageType getType() {
        return MessageType.URL_SNIP;
    }

    @Override
    public final boolean supportsPreview() {
        // Always false for this message type.
        return false;
    }

    @Override
    public final boolean hasThumbnail() {
        // true if no meta info is available or an image is present
        return urlSnipResponse == null
                || urlSnipResponse.getContentType() == null
                || urlSnipResponse.getFirstImage() != null;
    }

    @Override
    public final String getDescription2() {
        return media.text;
    }

    /**
     * A snippet is asked for the message's link, so a message without one cannot be loaded.
     */
    public final boolean isInvalid() {
        return TextUtils.isEmpty(media.url);
    }

    public final String getMessageText() {
        return media.text;
    }

    public final boolean hasCustomText() {
        // True when the text differs from the link itself, e.g. text equal to the url gives false.
        return !getMessageText().equals(media.url);
    }

    public final String getTitle() {
        String title = null;
        // Needs both a parsed response and hasPreview, otherwise returns null.
        if (urlSnipResponse != null && urlSnipResponse.hasPreview()) {
            title = urlSnipResponse.doc.title;
        }
        return title;
    }

    public final String getContentType() {
        String contentType = null;
        if (urlSnipResponse != null && urlSnipResponse.hasPreview()) {
            contentType = urlSnipResponse.getContentType();
        }
        return contentType;
    }

    public final int getImageWidth() {
        // Zero means unknown: it is returned when there is no preview or no first image.
        final int DEFAULT_WIDTH = 0;

        int width = DEFAULT_WIDTH;

        if (urlSnipResponse != null && urlSnipResponse.hasPreview()) {
            UrlSnipResponse.Image image = urlSnipResponse.getFirstImage();

            if (image != null) {
                width = UrlSnipResponse.Image.getOriginWidth(image);
            }
        }

        return width;
    }

    public final int getImageHeight() {
        // Follows the same fallback rules as getImageWidth.
        final int DEFAULT_HEIGHT = 0;

        int height = DEFAULT_HEIGHT;

        if (urlSnipResponse != null && urlSnipResponse.hasPreview()) {
            UrlSnipResponse.Image image = urlSnipResponse.getFirstImage();

            if (image != null) {
                height =
                        UrlSnipResponse.Image.getOriginHeight(image);
            }
        }

        return height;
    }

    public final boolean hasMetaInfo() {
        return this.urlSnipResponse != null
                && this.urlSnipResponse.hasPreview();
    }

    /**
     * Synchronized together with the getter so that concurrent callers log only once per message;
     * later calls do nothing.
     */
    public final synchronized void reportMetaUnavailable() {
        if (!metaUnavailableReported) {
            metaUnavailableReported = true;

            Logger.logMisc(
                    "UrlSnipMessage - onMessageDataNotAvailable() "
                            + "meta info not available");
        }
    }

    public final synchronized boolean isMetaUnavailableReported() {
        return metaUnavailableReported;
    }

    @Override
    public final String getDescription(Context context) {
        return this.media.text;
    }

    /**
     * Package-level factory, since the constructor is private.
     */
    static ChatPhotoMessage create(MessageData mediaData) {
        return new ChatPhotoMessage(mediaData);
    }
}
