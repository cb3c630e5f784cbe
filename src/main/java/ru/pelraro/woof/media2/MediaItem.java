package ru.pelraro.woof.media2;

import android.text.TextUtils;

import ru.pelraro.woof.dao.Media;

/**
 * Wraps a DAO media record. The capability flags below default to false, and subclasses override
 * them.
 */
public abstract class MediaItem<T extends Media> {
    public final T media;

    protected MediaItem(T media) {
        this.media = media;
    }

    /**
     * Falls back to extraData when previewUrl is null or empty.
     */
    public final String getTitle2() {
        String s = this.media.previewUrl;
        return TextUtils.isEmpty(s) ? this.media.extraData : s;
    }

    public String getDescription2() {
        return null;
    }

    public boolean supportsPreview() {
        return false;
    }

    public boolean hasThumbnail() {
        return false;
    }

    public boolean isShareable() {
        return false;
    }

    public boolean isAnimated() {
        return false;
    }

    /**
     * True while the item is not ready on the server; its tiny thumbnail is then asked for again.
     */
    public boolean isPending() {
        return false;
    }

    /**
     * True when the full-size thumbnail also gives the item's main colour.
     */
    public boolean isMaxThumbnailNeeded() {
        return false;
    }

    /**
     * The id the preview and download URLs are built from: the same file id as getTitle2.
     */
    public final String getDownloadId() {
        return getTitle2();
    }

    /**
     * Writes through to the wrapped record, so a later save stores the change.
     */
    public final void setMimeType(String mimeType) {
        this.media.mimeType = mimeType;
    }

    public final void setUrl(String url) {
        this.media.url = url;
    }
}
