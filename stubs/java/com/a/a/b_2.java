// Stand-in for one emoji category (places) of an "emojicon"-style emoji library (no served artifact
// fits): LI holds the category's emojis in display order. Used by ru.pelraro.woof.stickers.StickerManager.
package com.a.a;

public final class b_2 {

    public static final c[] LI = c.of(
            0x1F3E0, 0x1F3E2, 0x1F3EB, 0x1F3E5, 0x1F3F0, 0x1F5FC, 0x1F5FD, 0x26EA, 0x1F697, 0x1F695, 0x1F68C, 0x1F682, 0x2708, 0x1F680, 0x26F5, 0x1F6B2, 0x1F30B, 0x1F3D6, 0x1F3A1, 0x1F3A2);

    private b_2() {
    }
}
