/*
 * Gson data object for a sticker content response. It holds a status code, base URL parts read
 * from "base_url" and "base_url_postfix", and a nested Stickers object holding the pack list.
 */
package ru.pelraro.woof.stickers.basic.dto;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

import ru.pelraro.woof.util.Gsonable;

@SuppressWarnings("unused")
public class ContentResponse implements Gsonable {

    @SerializedName("base_url")
    public String baseUrl;
    @SerializedName("base_url_postfix")
    public String baseUrlPostfix;

    public static class Stickers implements Gsonable {

        /**
         * Defaults to an immutable empty list, so getSets returns an empty list rather than null
         * when no sets were set.
         */
        private List<BasicStickerPack> sets = Collections.emptyList();

        private Stickers() {}

        public static List<BasicStickerPack> getSets(Stickers stickers) {
            return stickers.sets;
        }
    }

    public int status;
    /**
     * Initialised to an empty Stickers object, so getSets can be called on a fresh response
     * without a null check.
     */
    public Stickers stickers = new Stickers();
}
