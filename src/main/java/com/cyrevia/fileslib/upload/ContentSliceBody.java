package com.cyrevia.fileslib.upload;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Request body holding a mutable slice of a shared buffer; the fields are set before each request
 * and read when it is written.
 */
final class ContentSliceBody extends RequestBody {
    int offset, length;
    byte[] content;
    private MediaType mediaType;

    public ContentSliceBody(MediaType octetStream) {
        this.mediaType = octetStream;
    }

    @Override
    public final MediaType wy() {
        return mediaType;
    }

    @Override
    public final void a(b.d s) {
        int written = 0;
        // Writes in pieces of at most 32 KiB; length 0 writes nothing.
        while (written < length) {
            int write = length - written;
            if (write > 32 * 1024) {
                write = 32 * 1024;
            }
            s.i(content, offset + written, write);
            written += write;
        }
    }
}
