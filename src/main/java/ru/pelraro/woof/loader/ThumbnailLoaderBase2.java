/*
 * Loads thumbnails for media items in up to two stages, sending chat photos to chatStorage and
 * other items to elementStorage. A per-item ElementLock, kept in a map while in use, serialises
 * the tiny stage on its readLock monitor and the max stage on its writeLock monitor. Concurrent
 * requests for the same item therefore never run the same stage at once. The lock's user count
 * decides when its map entry is removed.
 */
package ru.pelraro.woof.loader;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import ru.pelraro.woof.chat.message.ChatPhotoMessage;
import ru.pelraro.woof.media2.ImageQuality;
import ru.pelraro.woof.media2.MediaItem;

public class ThumbnailLoaderBase2 {
    ThumbnailLoaderBase elementStorage;
    UrlSnipLoaderBase chatStorage;

    /**
     * Guarded by this object's monitor; an entry lives from its first acquire until the user count
     * returns to zero.
     */
    Map<MediaItem, ElementLock> locks = new HashMap<MediaItem, ElementLock>();

    private ElementLock getOrCreateLock(MediaItem photoEntry) {
        synchronized (this) {
            ElementLock lock = locks.get(photoEntry);
            if (lock == null) {
                lock = new ElementLock(photoEntry);
                locks.put(photoEntry, lock);
            }
            // Acquiring while still holding this monitor means release, which takes the same
            // monitor, cannot remove the entry between lookup and use.
            lock.acquire();
            return lock;
        }
    }

    public final void loadThumbnail(MediaItem photoEntry, ImageQuality quality) throws IOException {
        ElementLock lock = getOrCreateLock(photoEntry);
        try {
            // This acquire pairs with the inner release, and the outer finally pairs with the
            // acquire done in getOrCreateLock. Example: the count goes 1, 2, back to 1 after the
            // first stage, then 2 and 1 around the second stage, then 0, which removes the entry.
            lock.acquire();
            try {
                synchronized (lock.readLock) {
                    final ThumbnailLoaderBase2 tlb2 = this;
                    final MediaItem item = lock.element;
                    if (item instanceof ChatPhotoMessage) {
                        tlb2.chatStorage.loadTinySnip((ChatPhotoMessage) item);
                    } else {
                        tlb2.elementStorage.loadThumbnail(item);
                    }
                }
            } finally {
                lock.release();
            }

            // The second stage runs only for qualities at or after MAX_THUMBNAIL in enum order; a
            // lower quality stops after the first stage.
            if (quality.ordinal() >= ImageQuality.MAX_THUMBNAIL.ordinal()) {
                lock.acquire();
                try {
                    synchronized (lock.writeLock) {
                        final ThumbnailLoaderBase2 tlb2 = this;
                        final MediaItem item = lock.element;
                        if (item instanceof ChatPhotoMessage) {
                            tlb2.chatStorage.loadMaxSnip((ChatPhotoMessage) item);
                        } else {
                            tlb2.elementStorage.loadPreview(item);
                        }
                    }
                } finally {
                    lock.release();
                }
            }
        } finally {
            lock.release();
        }
    }

    private final class ElementLock {
        private final AtomicInteger users = new AtomicInteger(0);
        final Object readLock = new Object();
        final Object writeLock = new Object();
        final MediaItem element;

        ElementLock(MediaItem element) {
            this.element = element;
        }

        final void acquire() {
            users.incrementAndGet();
        }

        final void release() {
            // Decrement and removal happen under the outer monitor so they cannot interleave with
            // getOrCreateLock.
            synchronized (ThumbnailLoaderBase2.this) {
                if (users.decrementAndGet() == 0) {
                    locks.remove(element);
                }
            }
        }
    }
}
