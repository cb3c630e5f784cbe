/*
 * Snap metadata: ids, URL, link code, content type, timing, ttl, view count and an optional
 * Original.
 */
package ru.pelraro.jproto.wim.dto.response.events;

public class Snap {
    public long snapId;
    public String url;
    public String linkCode;
    public String contentType;
    public long duration;
    public long timestamp;
    public long ttl;
    public int views;
    public Original original;

    public final boolean hasOriginal(){
        return original != null;
    }

    /**
     * Returns null when there is no Original, so callers need not call hasOriginal first.
     */
    public final String getOriginalCreator(){
        return original == null ? null : original.creator;
    }

    @Override
    public String toString() {
        return "{snapId: " + snapId + " url: " + url + " linkCode: " + linkCode + " contentType: " + contentType
                + " duration: " + duration + " timestamp: " + timestamp + " ttl: " + ttl + " views: " + views
                + " original:" + original + "}";
    }

    /**
     * The constructor is private, so outside Snap only reflection-based creation, such as Gson's,
     * can build one.
     */
    public static class Original {
        public long snapId;
        String creator;

        private Original() {}

        @Override
        public String toString() {
            return  "{ creator:" + creator + " snapId:" + snapId + "}";
        }
    }
}
