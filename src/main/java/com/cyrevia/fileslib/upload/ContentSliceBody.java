/*
 * Wraps a caller-filled byte array slice as an octet-stream OkHttp body whose bounds can change
 * between requests.
 */
package com.cyrevia.fileslib.upload;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

import java.io.IOException;

final class ContentSliceBody extends RequestBody {
    /**
     * offset, length and content are package-private and set before each send; the body reads them
     * only when written.
     */
    int offset, length;
    byte[] content;
    private MediaType mediaType;

    public ContentSliceBody(MediaType octetStream) {
        this.mediaType = octetStream;
    }

    @Override
    public final MediaType contentType() {
        return mediaType;
    }

    @Override
    public final void writeTo(BufferedSink s) throws IOException {
        // Writes content[offset, offset+length) to the sink in pieces of at most 32 KiB, so a
        // 524288-byte slice takes 16 writes.
        int written = 0;
        while (written < length) {
            int write = length - written;
            if (write > 32 * 1024) {
                write = 32 * 1024;
            }
            s.write(content, offset + written, write);
            written += write;
        }
    }
}
