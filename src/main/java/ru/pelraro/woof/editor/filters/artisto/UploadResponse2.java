/*
 * Gson target for the upload reply; only result.id is read, and it serves as the file id for all
 * later processing calls.
 */
package ru.pelraro.woof.editor.filters.artisto;

import com.google.gson.annotations.SerializedName;

public class UploadResponse2 {

    @SuppressWarnings("unused")
    @SerializedName("result")
    UploadResult result;

    public static final class UploadResult {
        @SuppressWarnings("unused")
        @SerializedName("id")
        String id;
    }
}
