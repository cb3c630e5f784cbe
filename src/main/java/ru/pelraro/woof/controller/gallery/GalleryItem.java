/*
 * Holds one media-store entry as an immutable value: id, content URI, date added, kind, pixel size
 * and, for videos, the duration and its display text. equals and hashCode use every field, so two
 * items are equal only when all of their fields match.
 */
package ru.pelraro.woof.controller.gallery;

import android.net.Uri;

public final class GalleryItem {
    public final long id;
    public final Uri uri;
    /**
     * Package-private, because it is only read by GalleryController's newest-first sort.
     */
    final long dateAdded;
    public final GalleryItemType type;
    public final int width;
    public final int height;

    private final long duration;
    private final String durationText;

    public GalleryItem(long id, Uri uri, long dateAdded, GalleryItemType type, int width, int height, String durationText, long duration) {
        // Only uri is rejected when it is null.
        if (uri == null) throw new NullPointerException("uri must not be null");
        this.id = id;
        this.uri = uri;
        this.dateAdded = dateAdded;
        this.type = type;
        this.width = width;
        this.height = height;
        this.durationText = durationText;
        this.duration = duration;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GalleryItem)) return false;

        GalleryItem item = (GalleryItem) o;

        return id == item.id
                && dateAdded == item.dateAdded
                && width == item.width
                && height == item.height
                && duration == item.duration
                && uri.equals(item.uri)
                && type == item.type
                && durationText.equals(item.durationText);
    }

    @Override
    public int hashCode() {
        // Folds each 64-bit long into an int by XORing its high and low halves, then combines the
        // fields with the usual multiplier of 31.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + uri.hashCode();
        result = 31 * result + (int) (dateAdded ^ (dateAdded >>> 32));
        result = 31 * result + type.hashCode();
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + durationText.hashCode();
        result = 31 * result + (int) (duration ^ (duration >>> 32));
        return result;
    }

    public enum GalleryItemType {
        Image,
        Gif,
        Video
    }
}
