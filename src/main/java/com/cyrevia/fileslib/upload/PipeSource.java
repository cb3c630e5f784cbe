package com.cyrevia.fileslib.upload;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.concurrent.TimeUnit;

/**
 * Implementation of UploadSource to read data synchronously while it's writing in background
 */
public abstract class PipeSource extends UploadSource {

    // this timeouts are used when reading data
    private static final long readTimeoutMillis = TimeUnit.SECONDS.toMillis(10);
    /**
     * Nanosecond copy of the timeout, used to tell a timed-out wait from one ended by a
     * notification.
     */
    private static final long readTimeoutNanos = TimeUnit.SECONDS.toNanos(10);

    // bytes have been read from stream total
    private long bytesRead;

    // set when the writing side has finished
    private boolean finished;

    // set when the other side stops supplying data
    protected boolean broken;

    private final Object lock;

    // total size of data to send
    private long size;

    // current progress (how much data is ready to read)
    private int progress;

    public PipeSource(long size) {
        this.size = size;
        lock = new Object();
        bytesRead = 0;
    }

    // Wakes up read operation and makes it a little bit faster
    public final void signalAll() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * Each progress change wakes blocked readers so they retry at once instead of waiting out the
     * timeout.
     */
    public final void setProgress(int progress) {
        this.progress = progress;
        signalAll();
    }

    /**
     * finished is set before the wake-up so waking readers see end of data and return -1.
     */
    public final void markFinished() {
        this.finished = true;
        setProgress(100);
    }

    @Override
    public final long getSize() {
        return size;
    }

    @Override
    public final int getBufferSize() {
        return progress;
    }

    @Override
    public synchronized void reset() throws IOException {
        reopenStream();
        this.bytesRead = 0;
    }

    public abstract InputStream openStream() throws IOException;

    public abstract void reopenStream() throws IOException;

    @Override
    public long skip(long n) throws IOException {
        // Skips on the underlying stream and does not update bytesRead.
        return openStream().skip(n);
    }

    @Override
    public int read() throws IOException {
        int result;
        InputStream inputStream = openStream();
        synchronized (lock) {
            checkBroken();
            // -1 means only no data yet unless the writer has finished; the loop holds the lock
            // while it waits.
            while ((result = inputStream.read()) == -1 && !finished) {
                waitForData();
                checkBroken();
            }
        }
        if (result != -1) {
            bytesRead++;
        }
        return result;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int result;
        InputStream inputStream = openStream();
        synchronized (lock) {
            checkBroken();
            // Also stops once size bytes have been read, so a reader that has all the data does
            // not wait on markFinished.
            while ((result = inputStream.read(b, off, len)) == -1 && !finished && bytesRead < size) {
                waitForData();
                checkBroken();
            }
        }
        if (result > 0) {
            bytesRead += result;
        }
        return result;
    }

    // we must not forget that other side can fail and data won't become available
    private void waitForData() throws InterruptedIOException {
        final long startNanos = System.nanoTime();
        try {
            // A wait that lasts the full timeout marks the pipe broken; a notification or a
            // spurious wake-up that ends it early does not.
            lock.wait(readTimeoutMillis);
            final long timeWait = System.nanoTime() - startNanos;
            //noinspection ConstantConditions
            if (timeWait >= readTimeoutNanos) {
                broken = true;
            }
        } catch (InterruptedException exc) {
            throw new InterruptedIOException("Interrupted while reading");
        }
    }

    // throw exception when other side is broken
    private void checkBroken() throws BrokenPipeException {
        if (broken) {
            // The subclass exception is thrown when this source is its own original, so callers
            // can tell a missing source from a broken copy.
            if (getOriginal() == this) {
                throw new SourceUnavailableException();
            } else {
                throw new BrokenPipeException();
            }
        }
    }

    public static class BrokenPipeException extends IOException {
    }

    public static class SourceUnavailableException extends BrokenPipeException {
    }
}
