/*
 * OkHttp request body that writes an already encoded form string as UTF-8, labelled with the
 * url-encoded form content type. The content is not encoded again here.
 */
package ru.pelraro.jproto.http;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

import java.io.IOException;

public final class FormBody extends RequestBody {
    private final String content;

    public FormBody(String content) {
        this.content = content;
    }

    @Override
    public final MediaType contentType() {
        return MediaType.parse("application/x-www-form-urlencoded");
    }

    @Override
    public final void writeTo(BufferedSink sink) throws IOException {
        sink.writeUtf8(content);
    }
}
