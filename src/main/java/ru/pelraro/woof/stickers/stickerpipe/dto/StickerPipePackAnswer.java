/*
 * Gson envelope whose data key holds one sticker pack; data stays null when the key is absent.
 */
package ru.pelraro.woof.stickers.stickerpipe.dto;

import ru.pelraro.woof.util.Gsonable;

public class StickerPipePackAnswer implements Gsonable {

    public StickerPipePackDto data;
}
