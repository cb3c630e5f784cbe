// Stand-in for one emoji category (objects) of an "emojicon"-style emoji library (no served artifact
// fits): LI holds the category's emojis in display order. Used by ru.pelraro.woof.stickers.StickerManager.
package com.a.a;

public final class a_2 {

    public static final c[] LI = c.of(
            0x1F381, 0x1F388, 0x1F389, 0x1F4F7, 0x1F4F1, 0x1F4BB, 0x1F3A7, 0x1F3B5, 0x1F4DA, 0x1F4A1, 0x1F511, 0x1F4B0, 0x1F48E, 0x1F514, 0x1F3C6, 0x26BD, 0x1F3C0, 0x1F355, 0x1F354, 0x1F370, 0x2615, 0x1F37A);

    private a_2() {
    }
}
