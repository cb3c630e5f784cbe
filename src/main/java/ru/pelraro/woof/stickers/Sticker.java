/*
 * Describes a sticker by id, image URL and type, where the type is TYPE_IMAGE (1) or TYPE_EMOJI
 * (2) from the nested constant holder.
 */
package ru.pelraro.woof.stickers;

import ru.pelraro.woof.util.Gsonable;

public interface Sticker extends Gsonable {

    int getId();

    String getImageUrl();

    int getType();

    final class StickerType {

        public static final int TYPE_IMAGE = 1;

        public static final int TYPE_EMOJI = 2;

        private static final int[] TYPES = {TYPE_IMAGE, TYPE_EMOJI};

        protected StickerType() {
        }
    }
}
