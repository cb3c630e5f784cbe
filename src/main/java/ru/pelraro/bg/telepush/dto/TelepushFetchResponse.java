/*
 * Holds a parsed fetch reply whose nested data carries a fetch base URL, a sequence number, a
 * delay before the next fetch and an events flag read through BooleanTypeAdapter.
 */
package ru.pelraro.bg.telepush.dto;

import com.google.gson.annotations.JsonAdapter;

import ru.pelraro.telepush.BooleanTypeAdapter;

public class TelepushFetchResponse {
    public Response response;

    // true if both the response and its data are present
    public final boolean isValid() {
        return response != null && response.data != null;
    }

    public final int getTimeToNextFetch() {
        // An incomplete reply gives 0 instead of throwing, so callers cannot tell it apart from a
        // delay of 0 sent in the reply.
        if (!isValid()) return 0;

        return response.data.timeToNextFetch;
    }

    public static class Response {
        public Data data;

        private Response() {}

        public static class Data {
            @SuppressWarnings("unused")
            public String fetchBaseURL;

            @SuppressWarnings("unused")
            public int notifySeqNum;
            int timeToNextFetch;

            @SuppressWarnings("unused")
            @JsonAdapter(BooleanTypeAdapter.class)
            public Boolean events;

            private Data() {}
        }
    }

}
