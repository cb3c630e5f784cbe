/*
 * Gson model of one sticker: its numeric content id, and a map of image links read from the image
 * key that stays an immutable empty map when the key is absent.
 */
package ru.pelraro.woof.stickers.stickerpipe.dto;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.Map;

import ru.pelraro.woof.util.Gsonable;

public class StickerPipeDto implements Gsonable {

    @SerializedName("content_id")
    public int contentId;

    @SerializedName("image")
    public Map<String, String> imageLinks = Collections.emptyMap();

}
