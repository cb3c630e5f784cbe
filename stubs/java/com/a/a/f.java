// Stand-in for one emoji category (people) of an "emojicon"-style emoji library (no served artifact
// fits): LI holds the category's emojis in display order. Used by ru.pelraro.woof.stickers.StickerManager.
package com.a.a;

public final class f {

    public static final c[] LI = c.of(
            0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F605, 0x1F606, 0x1F609, 0x1F60A, 0x1F60B, 0x1F60D, 0x1F618, 0x1F61C, 0x1F60E, 0x1F622, 0x1F62D, 0x1F621, 0x1F631, 0x1F44D, 0x1F44E, 0x1F44F, 0x1F64F, 0x1F44B, 0x1F4AA);

    private f() {
    }
}
