// Stand-in for one emoji category (nature) of an "emojicon"-style emoji library (no served artifact
// fits): LI holds the category's emojis in display order. Used by ru.pelraro.woof.stickers.StickerManager.
package com.a.a;

public final class d {

    public static final c[] LI = c.of(
            0x1F436, 0x1F431, 0x1F42D, 0x1F439, 0x1F430, 0x1F43B, 0x1F43C, 0x1F428, 0x1F42F, 0x1F981, 0x1F42E, 0x1F437, 0x1F438, 0x1F435, 0x1F414, 0x1F427, 0x1F426, 0x1F41F, 0x1F338, 0x1F339, 0x1F33B, 0x1F332, 0x1F31E, 0x1F319);

    private d() {
    }
}
