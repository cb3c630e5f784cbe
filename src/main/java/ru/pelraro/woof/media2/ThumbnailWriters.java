package ru.pelraro.woof.media2;

import java.io.OutputStream;

/**
 * Writers that fill a media cache file.
 */
public final class ThumbnailWriters {

    private ThumbnailWriters() {
    }

    /**
     * Writes the content into the stream; false means the content could not be written.
     */
    public interface StreamWriter {
        boolean write(OutputStream output);
    }
}
