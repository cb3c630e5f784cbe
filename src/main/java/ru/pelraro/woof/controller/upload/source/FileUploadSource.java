/*
 * Streams a file from disk for upload, opening the FileInputStream lazily on the first read, skip
 * or reset. It counts the bytes handed out so getBufferSize can report progress. Post size equals
 * the file size. close resets the count and drops the stream, so the next read starts again from
 * the beginning.
 */
package ru.pelraro.woof.controller.upload.source;

import com.cyrevia.fileslib.upload.UploadSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.pelraro.woof.util.IoUtils;

public class FileUploadSource extends UploadSource {
    private File file;
    private FileInputStream fileStream;
    /**
     * Bytes handed out since the last reset or close.
     */
    private long bytesRead;

    public FileUploadSource(File file) {
        this.file = file;
        this.fileStream = null;
    }

    @Override
    public final long getSize() {
        return file.length();
    }

    @Override
    public final long getPostSize() {
        return getSize();
    }

    @Override
    public final int getBufferSize() {
        // Percentage of the file read so far: 512 of 2048 bytes gives 25. An empty file reports
        // 0.
        return (int)(bytesRead * 100L / Math.max(getSize(), 1L));
    }

    @Override
    public final String getName() {
        return file.getName();
    }

    @Override
    public int read() throws IOException {
        ensureOpen();
        return countRead(fileStream.read());
    }

    @Override
    public int read(byte[] buffer, int offset, int byteCount) throws IOException {
        ensureOpen();
        return countRead(fileStream.read(buffer, offset, byteCount));
    }

    private void ensureOpen() throws FileNotFoundException {
        // Opens a stream only when none is held, so a closed source reopens at the start.
        if (fileStream == null) fileStream = new FileInputStream(file);
    }

    @Override
    public synchronized void reset() throws IOException {
        ensureOpen();
        // Rewinds through the channel, so it works without mark.
        fileStream.getChannel().position(0);
        bytesRead = 0;
    }

    @Override
    public long skip(long byteCount) throws IOException {
        ensureOpen();
        return countBytes(fileStream.skip(byteCount));
    }

    @Override
    public void close() throws IOException
    {
        if (fileStream != null)
        {
            fileStream.close();
            bytesRead = 0;
            fileStream = null;
        }
    }

    private int countRead(int read)
    {
        countBytes(read);
        return read;
    }

    private long countBytes(long read)
    {
        // Ignores -1 from end of stream and zero-length results.
        if (read > 0) bytesRead += read;
        return read;
    }

    @Override
    public final void setSourceFile(File sourceFile) throws IOException {
        // Moves the data into sourceFile, and this.file points at the new path afterwards.
        IoUtils.moveFile(file, sourceFile);
        file = sourceFile;
    }

    @Override
    public final void setTargetFile(File targetFile) throws IOException {
        // Copies the whole file through a fresh stream, independent of the upload stream's
        // position and bytesRead.
        InputStream is = new FileInputStream(file);
        OutputStream os = new FileOutputStream(targetFile);
        IoUtils.copyStream(is, os);
        is.close();
        os.close();
    }
}
