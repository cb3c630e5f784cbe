/*
 * Gson shape of the badge reply: a status code plus data holding badge and frame lists and a base
 * URL.
 */
package ru.pelraro.woof.editor.badges;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.pelraro.woof.util.Gsonable;

class BadgesResponse implements Gsonable {

    static final class ResponseData {
        @SerializedName("badges")
        List<Badge> badges;
        @SerializedName("frames")
        List<Badge> frames;
        @SerializedName("base_url")
        String baseUrl;
    }

    ResponseData data;
    int status;
}
