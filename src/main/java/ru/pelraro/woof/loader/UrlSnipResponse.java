/*
 * Gson model for a response holding a status string and a Doc with title, snippet, images and
 * favicons, filled from JSON by SerializedName keys or field names. The helpers read doc
 * null-safely: getFirstImage and getContentType give null without a doc, and hasPreview reports
 * whether a snippet or an image exists. Each class compares by value, and hashCode uses the same
 * fields as equals.
 */
package ru.pelraro.woof.loader;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.woof.util.Gsonable;

public class UrlSnipResponse implements Gsonable {

    public String status;
    public Doc doc;

    /**
     * Null when doc is absent or its images list is empty; otherwise the first image in response
     * order.
     */
    public final Image getFirstImage() {
        Image image = null;
        if (doc != null) {
            List<Image> images = doc.images;
            if (!images.isEmpty()) {
                image = images.get(0);
            }
        }
        return image;
    }

    public final boolean hasPreview() {
        boolean preview = false;
        if (doc != null) {
            // && binds before ||, so a non-empty snippet alone suffices; otherwise images must be
            // non-null with at least one entry. A null snippet with empty images gives false.
            preview = !TextUtils.isEmpty(doc.snippet)
                    || doc.images != null && !doc.images.isEmpty();
        }
        return preview;
    }

    public final String getContentType() {
        return doc == null ? null : doc.contentType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UrlSnipResponse)) return false;

        UrlSnipResponse that = (UrlSnipResponse) o;

        // Null-safe on both fields, so two responses with null status and null doc are equal.
        return (status != null ? status.equals(that.status) : that.status == null)
                && (doc != null ? doc.equals(that.doc) : that.doc == null);

    }

    @Override
    public int hashCode() {
        // 31-multiplier combination with null fields counting as 0. Both fields null hashes to 0;
        // status "a" with a null doc gives 31 * 97 = 3007.
        int result = status != null ? status.hashCode() : 0;
        result = 31 * result + (doc != null ? doc.hashCode() : 0);
        return result;
    }

    /**
     * contentType and fetchTime come from the content_type and fetch_ts keys, the other fields
     * from their own names.
     */
    public static class Doc implements Gsonable {
        @SerializedName("content_type")
        String contentType;
        private String url;
        public String title;
        String snippet;
        @SerializedName("fetch_ts")
        private long fetchTime;
        /**
         * Both lists start empty; equals and hashCode call methods on images and favicon directly,
         * so both must stay non-null.
         */
        List<Image> images = new ArrayList<>();
        public List<Image> favicon = new ArrayList<>();
        private Layer layer;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Doc)) return false;

            Doc doc = (Doc) o;

            // The primitive fetchTime is compared first, then each nullable field null-safely,
            // then both lists element by element.
            if (fetchTime != doc.fetchTime) return false;
            if (contentType != null ? !contentType.equals(doc.contentType) : doc.contentType != null)
                return false;
            if (url != null ? !url.equals(doc.url) : doc.url != null) return false;
            if (title != null ? !title.equals(doc.title) : doc.title != null) return false;
            if (snippet != null ? !snippet.equals(doc.snippet) : doc.snippet != null) return false;
            if (layer != null ? !layer.equals(doc.layer) : doc.layer != null) return false;
            if (!images.equals(doc.images)) return false;
            return favicon.equals(doc.favicon);

        }

        @Override
        public int hashCode() {
            int result = contentType != null ? contentType.hashCode() : 0;
            result = 31 * result + (url != null ? url.hashCode() : 0);
            result = 31 * result + (title != null ? title.hashCode() : 0);
            result = 31 * result + (snippet != null ? snippet.hashCode() : 0);
            // Folds the long into an int as Long.hashCode does: fetchTime 1L << 32 gives (1L <<
            // 32) ^ 1, which casts to 1.
            result = 31 * result + (int) (fetchTime ^ (fetchTime >>> 32));
            result = 31 * result + (layer != null ? layer.hashCode() : 0);
            result = 31 * result + images.hashCode();
            result = 31 * result + favicon.hashCode();
            return result;
        }
    }

    /**
     * One entry of a Doc's images or favicon list. The snake_case keys map onto the size and
     * preview fields, and only url and previewUrl are public.
     */
    public static class Image implements Gsonable {
        private String format;
        @SerializedName("origin_width")
        private int originWidth;
        @SerializedName("origin_height")
        private int originHeight;
        @SerializedName("orig_size")
        private int originalSize;
        public String url;
        @SerializedName("preview_width")
        private int previewWidth;
        @SerializedName("preview_height")
        private int previewHeight;
        @SerializedName("preview_url")
        public String previewUrl;
        private String filename;

        /**
         * Static accessors for the private original dimensions, which stay 0 when the JSON omits
         * them.
         */
        public static int getOriginWidth(Image image) {
            return image.originWidth;
        }

        public static int getOriginHeight(Image image) {
            return image.originHeight;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Image)) return false;

            Image image = (Image) o;

            // All nine fields take part, ints first. hashCode mixes the same nine in another
            // order, so equal images still hash alike.
            if (originWidth != image.originWidth) return false;
            if (originHeight != image.originHeight) return false;
            if (previewWidth != image.previewWidth) return false;
            if (previewHeight != image.previewHeight) return false;
            if (originalSize != image.originalSize) return false;
            if (format != null ? !format.equals(image.format) : image.format != null) return false;
            if (url != null ? !url.equals(image.url) : image.url != null) return false;
            if (filename != null ? !filename.equals(image.filename) : image.filename != null)
                return false;
            return previewUrl != null ? previewUrl.equals(image.previewUrl) : image.previewUrl == null;

        }

        @Override
        public int hashCode() {
            int result = format != null ? format.hashCode() : 0;
            result = 31 * result + (url != null ? url.hashCode() : 0);
            result = 31 * result + (filename != null ? filename.hashCode() : 0);
            result = 31 * result + (previewUrl != null ? previewUrl.hashCode() : 0);
            result = 31 * result + originWidth;
            result = 31 * result + originHeight;
            result = 31 * result + previewWidth;
            result = 31 * result + previewHeight;
            result = 31 * result + originalSize;
            return result;
        }

    }

    /**
     * Declares no fields, so Gson reads nothing from the layer object into it.
     */
    public static class Layer implements Gsonable {

    }
}
