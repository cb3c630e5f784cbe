/*
 * Caches streamed video on disk in 32 KB blocks, one entry per block, keyed by a hash of the URI
 * and block index. init on a Chunk maps a byte position to its key and offset, fillChunk fills the
 * chunk from a data source and stores it, and getCachedLength reports the stored bytes for a key.
 * fillChunk uses diskCache without opening it, so openCache or getCachedLength must run first.
 */
package ru.pelraro.woof.controller.cache;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.upstream.UriDataSource;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import ru.pelraro.woof.util.HashUtils;
import ru.pelraro.woof.util.IoUtils;

public class VideoCache {
    Context context;

    public final UriDataSource createDataSource(String uri) {
        return new DefaultUriDataSource(context, uri);
    }

    /**
     * Volatile so the unlocked null check in openCache sees a cache fully opened by another
     * thread.
     */
    public volatile DiskLruCache diskCache;

    public final void openCache() throws IOException {
        if ( diskCache == null ) {
            synchronized (this) {
                if ( diskCache == null ) {
                    // 64 MB on-disk cache
                    diskCache = DiskLruCache.open(new File(context.getCacheDir(), "video-streaming"), 111, 1, 67108864L);
                }
            }
        }
    }

    public final long getCachedLength(Chunk chunk) throws IOException {
        openCache();
        final long result ;
        DiskLruCache.Snapshot snapshot = diskCache.get(chunk.key);
        // A miss gives length 0; on a hit the snapshot is closed in finally even if getLength
        // throws.
        if ( snapshot == null ) {
            result = 0 ;
        } else {
            try {
                result = snapshot.getLength(0);
            } finally {
                snapshot.close();
            }
        }
        return result ;
    }

    public final boolean fillChunk(Chunk chunk, UriDataSource dataSource) throws IOException {
        boolean result = false ;

        // Reads until the 32768-byte buffer is full or the source returns 0 or less; reads of
        // 20000 then 12768 bytes fill it in two passes.
        while ( chunk.remaining() > 0 ) {
            int readed = dataSource.read(chunk.getBuffer(), chunk.length, chunk.remaining()) ;
            if ( readed > 0 ) {
                chunk.advance(readed);
            } else {
                // A source that ends before any byte arrives yields false and nothing is written;
                // a partly filled chunk is still stored.
                if ( chunk.isEmpty() ) {
                    return result ;
                }
                break ;
            }
        }

        String key = chunk.key ;
        final DiskLruCache.Editor edit = diskCache.edit(key);
        // edit returns null when the entry is already being edited; the bytes are then not stored
        // but true is still returned.
        if ( edit != null ) {
            OutputStream outStream = null;
            try {

                outStream = edit.newOutputStream(0) ;
                outStream.write(chunk.getBuffer(), 0, chunk.length) ;
                edit.commit() ;
            } finally {
                edit.abortUnlessCommitted() ;

                IoUtils.closeQuietly(outStream);
            }
        }

        return true ;
    }

    public static final class Chunk {
        private static final int MAX_SIZE_BYTES = 32 * 1024;
        public final byte[] buffer = new byte[MAX_SIZE_BYTES];

        public int chunkOffset;
        public int length;
        public String key;
        public int position;

        public final boolean isEmpty() {
            return position == length;
        }

        public final byte[] getBuffer() {
            checkWritable();
            return buffer;
        }

        public final void advance(int size) {
            checkWritable();
            length += size;
        }

        public final int remaining() {
            return buffer.length - length;
        }

        private void checkWritable() {
            if (position != 0) {
                throw new IllegalStateException("Write operations are not allowed after read started");
            }
        }

        /**
         * For position 100000, chunkOffset is 100000 % 32768 = 1696 and the block index is 3, so
         * the key hashes the URI followed by ":3"; the remainder is below 32768 and fits in an
         * int.
         */
        public final void init(Uri uri, long position) {
            this.chunkOffset = (int) (position % MAX_SIZE_BYTES);
            final long chunkIndex = position / MAX_SIZE_BYTES;
            key = HashUtils.hash(uri.toString() + ":" + chunkIndex);
            this.position = 0;
            length = 0;
        }
    }
}
