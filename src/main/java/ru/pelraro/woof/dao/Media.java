/*
 * Abstract holder for a media item's public fields: type, URLs, texts, owner, size, timestamps and
 * view count. equals accepts only an object of the same runtime class and compares every field,
 * primitives first. hashCode folds the same thirteen fields with a multiplier of 31, so equal
 * objects hash alike. ownerSn is the one reference field read without a null check: a null ownerSn
 * on this object throws in both methods, while every other field treats null as a value.
 */
package ru.pelraro.woof.dao;

public abstract class Media {
    public long duration;
    public String mimeType;
    public int type;
    public String url;
    public String title;
    public String text;
    public String ownerSn;
    public String sourceUrl;
    public String previewUrl;
    /**
     * Size, timestamp and view count start at 0, so an unfilled item compares equal on these
     * fields to any other unfilled item.
     */
    public long sizeBytes = 0;
    public long lastModified = 0;
    public int views = 0;
    public String extraData;

    public Media() {
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing getClass rather than instanceof keeps two different subclasses unequal even
        // when all their fields match.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Media media = (Media) obj;
        // The five primitive fields are checked first, so a mismatch there returns false before
        // any string comparison.
        if (this.type != media.type || this.duration != media.duration || this.sizeBytes != media.sizeBytes || this.lastModified != media.lastModified || this.views != media.views) {
            return false;
        }
        if (this.url != null) {
            if (!this.url.equals(media.url)) {
                return false;
            }
        } else if (media.url != null) {
            return false;
        }
        if (this.title != null) {
            if (!this.title.equals(media.title)) {
                return false;
            }
        } else if (media.title != null) {
            return false;
        }
        if (this.text != null) {
            if (!this.text.equals(media.text)) {
                return false;
            }
        } else if (media.text != null) {
            return false;
        }
        if (this.mimeType != null) {
            if (!this.mimeType.equals(media.mimeType)) {
                return false;
            }
        } else if (media.mimeType != null) {
            return false;
        }
        // Null is handled on one side only: a null ownerSn on the argument yields false, a null
        // ownerSn here throws.
        if (this.ownerSn.equals(media.ownerSn)) {
            if (this.sourceUrl != null) {
                if (!this.sourceUrl.equals(media.sourceUrl)) {
                    return false;
                }
            } else if (media.sourceUrl != null) {
                return false;
            }
            if (this.previewUrl != null) {
                if (!this.previewUrl.equals(media.previewUrl)) {
                    return false;
                }
            } else if (media.previewUrl != null) {
                return false;
            }
            if (this.extraData != null) {
                return this.extraData.equals(media.extraData);
            }
            return media.extraData == null;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = this.type;
        result = 31 * result + (this.url != null ? this.url.hashCode() : 0);
        result = 31 * result + (this.title != null ? this.title.hashCode() : 0);
        result = 31 * result + (this.text != null ? this.text.hashCode() : 0);
        result = 31 * result + (this.mimeType != null ? this.mimeType.hashCode() : 0);
        // Folds the long's high half into its low half; duration 0x100000002 gives 1 XOR 2, so 3
        // once cast to int.
        result = 31 * result + (int) (this.duration ^ (this.duration >>> 32));
        // Throws when ownerSn is null, just like equals.
        result = 31 * result + this.ownerSn.hashCode();
        result = 31 * result + (this.sourceUrl != null ? this.sourceUrl.hashCode() : 0);
        result = 31 * result + (int) (this.sizeBytes ^ (this.sizeBytes >>> 32));
        result = 31 * result + (int) (this.lastModified ^ (this.lastModified >>> 32));
        result = 31 * result + (this.previewUrl != null ? this.previewUrl.hashCode() : 0);
        // The last two fields are mixed in the same way, so each field shifts all earlier
        // contributions by another factor of 31.
        result = 31 * result + this.views;
        result = 31 * result + (this.extraData != null ? this.extraData.hashCode() : 0);
        return result;
    }
}
