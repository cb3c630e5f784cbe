/*
 * A pack of stickers built through StickerPackBuilder, with an icon given either as a drawable
 * resource or as a URL. The builder's validate rejects a URL together with a positive resource id,
 * and setIconRes runs that check. Equality and the hash use the sticker list, the icon resource
 * and the icon URL, but not id.
 */
package ru.pelraro.woof.stickers;

import java.util.List;

import ru.pelraro.woof.util.Gsonable;

public class StickerPack implements Gsonable {

    public final List<Sticker> stickers;

    public final int iconRes;

    public final String iconUrl;

    public int id;

    private StickerPack(StickerPackBuilder builder) {
        stickers = builder.stickers;
        iconRes = builder.iconRes;
        iconUrl = builder.iconUrl;
        id = builder.id;
    }

    public final boolean hasIconUrl() {
        // True for basic packs parsed from content; packs built only through setIconRes leave this
        // null.
        return iconUrl != null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StickerPack that = (StickerPack) o;

        if (iconRes != that.iconRes) return false;
        if (!stickers.equals(that.stickers)) return false;
        return iconUrl != null ? iconUrl.equals(that.iconUrl) : that.iconUrl == null;

    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal packs hash equally; id is left out of both.
        int result = stickers.hashCode();
        result = 31 * result + iconRes;
        result = 31 * result + (iconUrl != null ? iconUrl.hashCode() : 0);
        return result;
    }

    public static final class StickerPackBuilder {

        final List<Sticker> stickers;

        int iconRes;

        public String iconUrl;

        public int id;

        public StickerPackBuilder(List<Sticker> stickers) {
            this.stickers = stickers;
        }

        public final StickerPackBuilder setIconRes(int iconRes) {
            this.iconRes = iconRes;
            // The check runs after the value is set, so setting a resource on a builder that
            // already holds a URL throws.
            validate();
            return this;
        }

        public final StickerPack build() {
            return new StickerPack(this);
        }

        public final void validate() {
            // A resource id of 0 counts as no resource, so a URL together with the default of 0
            // passes.
            if (iconUrl != null && iconRes > 0) {
                throw new IllegalArgumentException("Sticker pack cannot have resource icon and icon URL at the same time");
            }
        }
    }
}
