/*
 * Uploads an image file after trying to recompress it to JPEG in memory, falling back to the raw
 * file bytes when that fails. The stream is built lazily by ensureOpen on the first size, read,
 * skip or reset call. Every read path goes through countRead or countBytes, so bytesRead drives
 * the progress value from getBufferSize. getOriginal gives the untouched file, while setTargetFile
 * writes whichever bytes were chosen.
 */
package ru.pelraro.woof.controller.upload.source;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import com.cyrevia.fileslib.upload.UploadSource;

import ru.pelraro.woof.util.BitmapUtils;
import ru.pelraro.woof.util.IoUtils;

public final class BufferedUploadSource extends UploadSource {
    private File file;
    /**
     * Bytes handed out since the last reset; -1 at end of stream and empty reads are not counted.
     */
    private long bytesRead;
    private ResettableStream stream;

    public BufferedUploadSource(File file) {
        this.file = file;
    }

    @Override
    public final long getSize() throws IOException {
        // The first call may run the JPEG recompression.
        ensureOpen();
        return stream.length;
    }

    @Override
    public final long getPostSize() throws IOException {
        // The post size is a twentieth of the stream length: 200000 bytes gives 10000.
        return getSize() / 20;
    }

    @Override
    public final UploadSource getOriginal() {
        // Wraps the file on disk, so the original is the unrecompressed image, not this in-memory
        // buffer.
        return new FileUploadSource(file);
    }

    /**
     * With a post size of 10000, reading 2500 bytes gives 25. A stream under 20 bytes has post
     * size 0, which takes the 100 branch and so avoids dividing by zero.
     */
    @Override
    public final int getBufferSize() throws IOException {
        // The percentage is capped at 100 once as many bytes have been read as the post size.
        return getPostSize() <= bytesRead ? 100 : (int)(bytesRead * 100L / getPostSize());
    }

    @Override
    public final String getName() {
        return file.getName();
    }

    @Override
    public final int read() throws IOException {
        ensureOpen();
        return countRead(stream.read());
    }

    @Override
    public final int read(byte[] buffer, int offset, int byteCount) throws IOException {
        ensureOpen();
        return countRead(stream.read(buffer, offset, byteCount));
    }

    @Override
    public final synchronized void reset() throws IOException {
        ensureOpen();
        // Rewinds the chosen stream and restarts the progress count at zero.
        stream.reset();
        bytesRead = 0;
    }

    @Override
    public final long skip(long byteCount) throws IOException {
        ensureOpen();
        return countBytes(stream.skip(byteCount));
    }

    @Override
    public final void close() throws IOException {
        if (stream != null) stream.close();
    }

    /**
     * Runs once. On success the stream serves the JPEG bytes with their exact length; otherwise a
     * new file stream is opened and used. The stream given to compressToJpeg is closed in finally
     * on both paths, which is why the fallback opens a second file stream instead of reusing the
     * first.
     */
    private void ensureOpen() throws IOException {
        if (stream == null) {
            ResettableStream fileStream = null;
            ByteArrayOutputStream byteArray = null;

            try {
                fileStream = openFileStream();
                byteArray = new ByteArrayOutputStream();
                if (BitmapUtils.compressToJpeg(fileStream, byteArray, fileStream.length)) {
                    byte[] buffer = byteArray.toByteArray();
                    stream = new ResettableStream(new ByteArrayInputStream(buffer), buffer.length);
                } else {
                    stream = openFileStream();
                }

            } finally {
                IoUtils.closeQuietly(fileStream);
                IoUtils.closeQuietly(byteArray);
            }
        }
    }

    private ResettableStream openFileStream() throws FileNotFoundException {
        return new ResettableStream(new FileInputStream(file), file.length());
    }

    private int countRead(int read) {
        countBytes(read);
        return read;
    }

    private long countBytes(long read) {
        // Only positive counts are added, so -1 at end of stream leaves the total unchanged.
        if (read > 0) bytesRead += read;
        return read;
    }

    @Override
    public final void setSourceFile(File sourceFile) throws IOException {
        this.setTargetFile(sourceFile);
        if (this.file != null) {
            file.delete();
        }
    }

    @Override
    public final void setTargetFile(File targetFile) throws IOException
    {
        // reset opens the stream if needed and rewinds it, so the copy starts at byte 0.
        // copyStream reads the inner stream directly, so bytesRead stays 0 afterwards.
        reset();

        FileOutputStream outputStream = new FileOutputStream(targetFile);
        IoUtils.copyStream(stream, outputStream);
        // Forces the written data to the device before the stream is closed.
        outputStream.getFD().sync();
        outputStream.flush();
        outputStream.close();
    }

    /**
     * Input stream that carries its total length and can rewind to the start for the two stream
     * types this class builds it with.
     */
    private static final class ResettableStream extends InputStream
    {
        private final InputStream wrapped;
        final long length;

        private ResettableStream(InputStream wrapped, long length)
        {
            this.wrapped = wrapped;
            this.length = length;
        }

        @Override
        public final int read() throws IOException {
            return wrapped.read();
        }

        @Override
        public final int read(byte[] buffer) throws IOException
        {
            return wrapped.read(buffer);
        }

        @Override
        public final int read(byte[] buffer, int offset, int len) throws IOException
        {
            return wrapped.read(buffer, offset, len);
        }

        @Override
        public final synchronized void reset() throws IOException {
            // A ByteArrayInputStream returns to its mark, which is position 0 here since mark is
            // never called on it. A file stream has its channel position set to 0.
            if (wrapped instanceof ByteArrayInputStream) {
                ((ByteArrayInputStream) wrapped).reset();
            } else if (wrapped instanceof FileInputStream) {
                ((FileInputStream) wrapped).getChannel().position(0);
            } else {
                throw new UnsupportedOperationException();
            }
        }

        @Override
        public final void close() throws IOException {
            wrapped.close();
        }
    }
}
