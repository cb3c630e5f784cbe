/*
 * Gson envelope for a list of packs under data, which defaults to an immutable empty list. meta
 * maps to a type with no fields, so whatever the service sends there is dropped.
 */
package ru.pelraro.woof.stickers.stickerpipe.dto;

import java.util.Collections;
import java.util.List;

import ru.pelraro.woof.util.Gsonable;

public class StickerPipeShopAnswer implements Gsonable {

    private Meta meta = new Meta();

    public List<StickerPipePackDto> data = Collections.emptyList();

    public static class Meta implements Gsonable {
    }
}
