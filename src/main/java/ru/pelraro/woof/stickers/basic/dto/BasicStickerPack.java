/*
 * Gson data object for a sticker pack: its id, an enabled flag read from "is_enabled", its
 * stickers, and an icon URL read from "icons".
 */
package ru.pelraro.woof.stickers.basic.dto;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

import ru.pelraro.woof.util.Gsonable;

@SuppressWarnings("unused")
public class BasicStickerPack implements Gsonable {

    public int id;
    @SerializedName("is_enabled")
    public boolean enabled;

    /**
     * Starts as an immutable empty list, so it is never null unless Gson sets it to null. Code
     * must replace the list rather than add to it.
     */
    public List<BasicSticker> content = Collections.emptyList();

    @SerializedName("icons")
    public String iconUrl;
}
