/*
 * Implements the ExoPlayer DataSource for video: https URIs are served through a VideoCache in
 * fixed-size chunks, and every other scheme goes straight to an upstream UriDataSource. For https,
 * open only records the spec and the start position. The first read fills cacheBlock, either from
 * a DiskLruCache snapshot under the chunk's key or by downloading the aligned block through
 * cache.fillChunk. Reads then copy bytes out of that block. position tracks the absolute offset in
 * the stream. bufferEnd tracks how far the open upstream has been read, so the next block can be
 * reached by skipping bytes instead of reopening. close clears the chunk and closes the upstream.
 */
package ru.pelraro.woof.chat;

import java.io.IOException;
import java.io.InputStream;

import com.google.android.exoplayer.C;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DataSpec;
import com.google.android.exoplayer.upstream.UriDataSource;
import ru.pelraro.woof.controller.cache.VideoCache;
import ru.pelraro.woof.util.IoUtils;

public final class CachingDataSource implements DataSource {

    private final VideoCache cache;
    private final UriDataSource upstream;
    /**
     * True between openUpstream and closeUpstream. closeUpstream checks it so that upstream.close
     * is called only on a source that was opened.
     */
    private boolean upstreamOpen;
    private DataSpec dataSpec;

    private boolean isHttps;
    /**
     * Throwaway buffer used to skip forward on the upstream, at most 256 bytes per read call.
     */
    private final byte[] scratch = new byte[256];
    private VideoCache.Chunk cacheBlock = new VideoCache.Chunk();

    /**
     * Absolute stream offset of the next byte to return. readCached advances it by every byte it
     * copies out.
     */
    private long position;
    /**
     * Upstream offset just past the last block passed to fillChunk. It is reset to 0 whenever the
     * upstream is closed.
     */
    private long bufferEnd;

    public CachingDataSource(VideoCache cache, String userAgent) {
        this.cache = cache;
        this.upstream = cache.createDataSource(userAgent);
    }

    @Override
    public final long open(DataSpec dataSpec) throws IOException {
        // Only https goes through the cache; any other scheme is opened and read on the upstream
        // directly.
        this.isHttps = "https".equals(dataSpec.uri.getScheme());
        if (this.isHttps) {
            this.dataSpec = dataSpec;
            cache.openCache();
            this.position = dataSpec.position;
            this.bufferEnd = 0L;
            // Nothing is opened yet, so the requested length is returned unchanged. The upstream
            // opens lazily on the first read that misses the cache.
            return dataSpec.length;
        } else {
            return openUpstream(dataSpec);
        }
    }

    private long openUpstream(DataSpec dataSpec) throws IOException {
        upstreamOpen = true;
        return upstream.open(dataSpec);
    }

    @Override
    public final void close() throws IOException {
        this.dataSpec = null;
        closeUpstream();
        boolean hasDiskCache;
        synchronized (cache) {
            hasDiskCache = cache.diskCache != null;
        }
        if (hasDiskCache) {
            cache.diskCache.flush();
        }

        // Clears the chunk so that the next open starts with no key and no data.
        cacheBlock.length = 0;
        cacheBlock.position = 0;
        cacheBlock.chunkOffset = 0;
        cacheBlock.key = null;
    }

    private void closeUpstream() throws IOException {
        if (upstreamOpen) {
            this.upstream.close();
            upstreamOpen = false;
            this.bufferEnd = 0L;
        }
    }

    @Override
    public final int read(byte[] buffer, int bufferOffset, int length) throws IOException {
        // Rejects a request that would write past the end of the caller's buffer, before either
        // read path runs.
        if (length > buffer.length - bufferOffset) {
            throw new IllegalArgumentException("Not enough space in buffer");
        }
        return this.isHttps ? readCached(buffer, bufferOffset, length) : upstream.read(buffer, bufferOffset, length);
    }

    private int readCached(byte[] buffer, int bufferOffset, int length) throws IOException {
        if (cacheBlock.isEmpty()) {
            cacheBlock.init(dataSpec.uri, position);

            com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot = cache.diskCache.get(cacheBlock.key);
            InputStream stream;
            if (snapshot == null) {
                stream = null;
            } else {
                stream = snapshot.getInputStream(0);
            }

            if (stream == null) {
                // Start of the cache block that holds the current position
                long blockStartOffset = this.position;
                // Rounds position down to a multiple of the chunk buffer length. For example, with
                // a 1000-byte buffer and position 2500, the block starts at 2000.
                blockStartOffset -= blockStartOffset % cacheBlock.buffer.length;

                // Distance from the end of what the upstream has already delivered to the start of
                // the wanted block. When reading straight through it is 0: if the last block
                // covered 2000–3000, bufferEnd is 3000 and the next block starts at 3000.
                int toSkip = (int) (blockStartOffset - this.bufferEnd);
                boolean filled;
                download:
                {
                    // If the block is more than one buffer length ahead, reading and throwing
                    // bytes away is not worth it. The upstream is closed here and reopened at the
                    // block start below.
                    if (toSkip > this.cacheBlock.buffer.length) {
                        closeUpstream();
                    } else if (upstreamOpen && toSkip > 0) {
                        // Skip forward on the already open upstream up to the block start
                        while (toSkip > 0) {
                            int read = this.upstream.read(scratch, 0, Math.min(toSkip, this.scratch.length));
                            // If the upstream ends before reaching the block start, there is no
                            // data for this block, and the read reports end of input.
                            if (read == -1) {
                                filled = false;
                                break download;
                            }
                            toSkip -= read;
                        }
                    }

                    if (!upstreamOpen) {
                        DataSpec original = this.dataSpec;
                        // Reopens the upstream at blockStartOffset. The URI, body, absolute
                        // position, length, key and flags are kept from the spec given to open.
                        this.openUpstream(new DataSpec(original.uri,
                                original.postBody,
                                original.absoluteStreamPosition,
                                blockStartOffset,
                                original.length,
                                original.key,
                                original.flags));
                    }

                    // Set before filling, so the skip distance for the next block is measured from
                    // the end of this one.
                    this.bufferEnd = this.cacheBlock.buffer.length + blockStartOffset;
                    filled = cache.fillChunk(cacheBlock, upstream);
                }

                if (!filled) {
                    return C.RESULT_END_OF_INPUT;
                }
            } else {
                int bytesRead = 0;

                boolean hasData = false;

                try {
                    // Cache hit: the stored entry is read fully into the chunk buffer. The finally
                    // block closes the stream even when the read throws.
                    bytesRead = IoUtils.readFully(stream, cacheBlock.getBuffer());
                    if (bytesRead > 0) {
                        cacheBlock.advance(bytesRead);
                        hasData = true;
                    }
                } finally {
                    IoUtils.closeQuietly(stream);
                }

                if (!hasData) {
                    return C.RESULT_END_OF_INPUT;
                }
            }
        }

        // A pending chunkOffset is added to the read position once and then cleared, so it is
        // never applied twice.
        if (cacheBlock.chunkOffset > 0) {
            cacheBlock.position += cacheBlock.chunkOffset;
            cacheBlock.chunkOffset = 0;
        }
        if (cacheBlock.length == 0) {
            throw new IllegalStateException("Block contains no data");
        }

        // Copies no more than what is left in the block, so a read may return fewer bytes than
        // asked. For example, with length 4096, block length 1000 and position 900, 100 bytes are
        // copied.
        int toCopy = Math.min(length, cacheBlock.length - cacheBlock.position);
        System.arraycopy(cacheBlock.buffer, cacheBlock.position, buffer, bufferOffset, toCopy);
        cacheBlock.position += toCopy;
        position += toCopy;

        return toCopy;
    }

}
