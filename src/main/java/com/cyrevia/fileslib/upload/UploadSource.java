/*
 * Abstract input stream for the bytes to upload, plus the metadata that UploadTask reads while
 * uploading. The task calls reset() and then skip() to reach a resume offset, so a subclass that
 * supports resuming must override reset(), which InputStream rejects by default. The task builds
 * the init request from getName, getQueryParams and the optional init body. After the body it may
 * send getTrailer. When a compressed source fails, the task switches to getOriginal. By default
 * the source has no query parameters, is its own original, is uncompressed, and has no trailer or
 * init body.
 */
package com.cyrevia.fileslib.upload;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

public abstract class UploadSource extends InputStream {
    public abstract long getSize() throws IOException;

    public abstract String getName();

    public abstract int getBufferSize() throws IOException;

    public abstract long getPostSize() throws IOException;

    public List<QueryParam> getQueryParams() {
        return Collections.emptyList();
    }

    /**
     * The task switches to this source once the callback is marked original. The default returns
     * this, so that retry reads the same stream again.
     */
    public UploadSource getOriginal() {
        return this;
    }

    /**
     * If this returns true and the server answers a range request with 200, the task drops this
     * source and asks for the original.
     */
    public boolean isCompressed() {
        return false;
    }

    public boolean hasTrailer() {
        return false;
    }

    /**
     * The trailer is sent after the body as a separate range that starts at byte 0. It is only
     * read when hasTrailer() is true.
     */
    public byte[] getTrailer() throws IOException {
        return new byte[0];
    }

    /**
     * Read only when hasInitBody() is true. In that case it becomes the JSON POST body of the init
     * request.
     */
    public String getInitBody() {
        throw new UnsupportedOperationException("not implemented");
    }

    public boolean hasInitBody() {
        return false;
    }

    public void setSourceFile(File sourceFile) throws IOException {
        throw new UnsupportedOperationException("not implemented");
    }

    public void setTargetFile(File targetFile) throws IOException {
        throw new UnsupportedOperationException("not implemented");
    }

    /**
     * The init URL gets key=value for each parameter: the value is URL-encoded and the key is
     * added as it stands.
     */
    public static final class QueryParam {
        String key, value;

        public QueryParam(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public QueryParam(String key, long value) {
            this(key, String.valueOf(value));
        }

        /**
         * Uses String.valueOf, so 1.5f becomes "1.5".
         */
        public QueryParam(String key, float value) {
            this(key, String.valueOf(value));
        }
    }
}
