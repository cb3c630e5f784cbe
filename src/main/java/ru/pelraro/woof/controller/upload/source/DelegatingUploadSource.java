/*
 * Forwards every upload-source call to the wrapped source: size, naming, query parameters,
 * trailer, file moves and all stream operations. A subclass can change selected behaviour while
 * the rest stays the delegate's. Methods declared final here cannot be changed by subclasses;
 * getQueryParams, getOriginal and the stream methods remain open.
 */
package ru.pelraro.woof.controller.upload.source;

import com.cyrevia.fileslib.upload.UploadSource;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class DelegatingUploadSource extends UploadSource {
    /**
     * Wrapped source that owns the underlying stream, so closing this object closes it through the
     * delegate.
     */
    private final UploadSource delegate;

    public DelegatingUploadSource(UploadSource delegate) {
        this.delegate = delegate;
    }

    @Override
    public final long getSize() throws IOException {
        return delegate.getSize();
    }

    @Override
    public final long getPostSize() throws IOException {
        return delegate.getPostSize();
    }

    @Override
    public final int getBufferSize() throws IOException {
        return delegate.getBufferSize();
    }

    @Override
    public final String getName() {
        return delegate.getName();
    }

    @Override
    public List<QueryParam> getQueryParams() {
        return delegate.getQueryParams();
    }

    @Override
    public UploadSource getOriginal() {
        // Returns the delegate's original without this wrapper; a subclass that must keep its
        // extra data on the original has to override this.
        return delegate.getOriginal();
    }

    @Override
    public final boolean isCompressed() {
        return delegate.isCompressed();
    }

    @Override
    public final boolean hasTrailer() {
        return delegate.hasTrailer();
    }

    @Override
    public final byte[] getTrailer() throws IOException {
        return delegate.getTrailer();
    }

    @Override
    public final void setSourceFile(File sourceFile) throws IOException {
        delegate.setSourceFile(sourceFile);
    }

    @Override
    public final void setTargetFile(File targetFile) throws IOException {
        delegate.setTargetFile(targetFile);
    }

    @Override
    public int available() throws IOException {
        return delegate.available();
    }

    @Override
    public void close() throws IOException {
        delegate.close();
    }

    @Override
    public void mark(int readlimit) {
        delegate.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        return delegate.markSupported();
    }

    @Override
    public int read() throws IOException {
        return delegate.read();
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        // Passed straight to the delegate's single-array read, so overriding the three-argument
        // read in a subclass does not change this one.
        return delegate.read(buffer);
    }

    @Override
    public int read(byte[] buffer, int offset, int byteCount) throws IOException {
        return delegate.read(buffer, offset, byteCount);
    }

    @Override
    public void reset() throws IOException {
        delegate.reset();
    }

    @Override
    public long skip(long byteCount) throws IOException {
        return delegate.skip(byteCount);
    }

    @Override
    public final boolean hasInitBody() {
        return delegate.hasInitBody();
    }

    @Override
    public final String getInitBody() {
        return delegate.getInitBody();
    }
}
