package ru.pelraro.jproto.http;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Request body that sends a string that is already form-encoded, as is.
 */
public final class FormBody extends RequestBody {
    private final String content;

    public FormBody(String content) {
        this.content = content;
    }

    @Override
    public final MediaType contentType() {
        return MediaType.eg("application/x-www-form-urlencoded");
    }

    @Override
    public final void writeTo(b.d sink) {
        sink.ex(content);
    }
}
