/*
 * A reusable buffered input stream: one 16384-byte buffer is kept for the object's whole life and
 * setInputStream attaches each new source. The read and skip overrides add their results to a
 * running byte counter, which setInputStream, restart and close reset to zero.
 */
package ru.pelraro.woof.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class CountingBufferedInputStream extends BufferedInputStream {
    private int bytesRead = 0;

    public CountingBufferedInputStream() {
        // The source stays null until setInputStream is called.
        super(null, 16384);
    }

    public final CountingBufferedInputStream setInputStream(InputStream newInputStream) {
        this.in = newInputStream;
        this.pos = 0;
        this.marklimit = 0;
        this.markpos = -1;
        this.bytesRead = 0;
        // Zeroing count drops bytes still buffered from the previous source, so none of them are
        // returned for the new one.
        this.count = 0;
        return this;
    }

    public final void restart() {
        this.bytesRead = 0;
        // count is left as is, so reading restarts at index 0 and returns the bytes already in the
        // buffer again.
        this.pos = 0;
        this.markpos = -1;
        this.marklimit = 0;
    }

    @Override // java.io.BufferedInputStream, java.io.FilterInputStream, java.io.InputStream, java.io.Closeable, java.lang.AutoCloseable
    public final void close() throws IOException {
        byte[] localBuf = this.buf;
        super.close();
        this.pos = 0;
        this.marklimit = 0;
        this.markpos = -1;
        // BufferedInputStream.close sets buf to null; restoring the saved array lets the same
        // object take a new source later.
        this.buf = localBuf;
        this.bytesRead = 0;
        this.count = 0;
    }

    @Override // java.io.BufferedInputStream, java.io.FilterInputStream, java.io.InputStream
    public final synchronized int read(byte[] bytes, int offset, int length) throws IOException {
        int len;

        len = super.read(bytes, offset, length);
        this.bytesRead += len;

        return len;
    }

    @Override // java.io.BufferedInputStream, java.io.FilterInputStream, java.io.InputStream
    public final synchronized int read() throws IOException {
        this.bytesRead += 1;
        return super.read();
    }

    @Override // java.io.BufferedInputStream, java.io.FilterInputStream, java.io.InputStream
    public final synchronized long skip(long byteCount) throws IOException {
        long skipped;

        skipped = super.skip(byteCount);
        this.bytesRead = (int) (((long) this.bytesRead) + skipped);

        return skipped;
    }
}
