/*
 * Adapts an emoji object to the Sticker interface as TYPE_EMOJI, taking its id from the object's
 * hashCode and its image URL from its LJ field.
 */
package ru.pelraro.woof.stickers.basic;

import ru.pelraro.woof.stickers.Sticker;

public class EmojiSticker implements Sticker {

    private com.a.a.c emoji;

    public EmojiSticker(com.a.a.c emoji) {
        this.emoji = emoji;
    }

    @Override
    public final int getId() {
        return emoji.hashCode();
    }

    @Override
    public final String getImageUrl() {
        return emoji.LJ;
    }

    @Override
    public final int getType() {
        return StickerType.TYPE_EMOJI;
    }
}
