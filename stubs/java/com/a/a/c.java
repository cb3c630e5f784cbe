// Stand-in for the emoji value class of an "emojicon"-style emoji library (no served artifact fits):
// one emoji, kept as its string in LJ. Used by ru.pelraro.woof.stickers.basic.EmojiSticker.
package com.a.a;

public final class c {

    public final String LJ;

    c(String emoji) {
        this.LJ = emoji;
    }

    static c[] of(int... codePoints) {
        c[] result = new c[codePoints.length];
        for (int i = 0; i < codePoints.length; i++) {
            result[i] = new c(new String(Character.toChars(codePoints[i])));
        }
        return result;
    }
}
