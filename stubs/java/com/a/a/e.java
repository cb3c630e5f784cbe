// Stand-in for one emoji category (symbols) of an "emojicon"-style emoji library (no served artifact
// fits): LI holds the category's emojis in display order. Used by ru.pelraro.woof.stickers.StickerManager.
package com.a.a;

public final class e {

    public static final c[] LI = c.of(
            0x2764, 0x1F494, 0x1F495, 0x1F496, 0x1F497, 0x1F499, 0x1F49A, 0x1F49B, 0x1F49C, 0x2B50, 0x1F525, 0x1F4AF, 0x2705, 0x274C, 0x2757, 0x2753, 0x1F4A4, 0x1F4A5, 0x1F300, 0x267B);

    private e() {
    }
}
