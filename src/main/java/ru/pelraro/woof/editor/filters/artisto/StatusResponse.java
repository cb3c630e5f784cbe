/*
 * Gson target for the wait reply; processFile checks result.status for finished and appends
 * result.url to the service base.
 */
package ru.pelraro.woof.editor.filters.artisto;

import com.google.gson.annotations.SerializedName;

public class StatusResponse {

    @SerializedName("result")
    public StatusResult result;

    public static final class StatusResult {
        @SerializedName("status")
        public String status;
        @SerializedName("url")
        public String url;
    }

}
