/*
 * Schedules thumbnail loads for media items using four queues guarded by one monitor. enqueue puts
 * an item into the local or the network queue. Worker threads call loadBest repeatedly: it waits
 * for work, picks one item by priority, removes it and loads it through the thumbnail loader, then
 * counts failures or parks the item. Connectivity events and each loadBest call move waiting items
 * back into the runnable queues. The busy flag lets only one worker at a time take background
 * items, and the worker clears it after every call.
 */
package ru.pelraro.woof.loader;

import com.google.common.collect.ComparisonChain;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import ru.pelraro.util.ErrorReporter;
import ru.pelraro.woof.chat.message.AudioMessage;
import ru.pelraro.woof.controller.network.EventSource;
import ru.pelraro.woof.media2.ImageQuality;
import ru.pelraro.woof.media2.MediaItem;
import ru.pelraro.woof.media2.MediaStorage;
import ru.pelraro.woof.util.Logger;

public class ElementLoader implements EventSource.EventSourceListener {
    ImageLoader fileCache;
    EventSource connectionMonitor;
    MediaStorage thumbnailCache;
    ThumbnailLoaderBase2 thumbnailLoader;

    /**
     * Guards the four queues and busy; every change that can unblock a waiter ends with notifyAll.
     */
    final Object lock = new Object();
    /**
     * Per-item failure counts guarded by the map's own monitor, not by lock; weak keys let an
     * entry vanish once the item is no longer referenced elsewhere.
     */
    private final WeakHashMap<MediaItem, Integer> failureCounts = new WeakHashMap<MediaItem, Integer>();

    /**
     * localQueue holds bound items and is always served first, and backgroundQueue is served only
     * when localQueue is empty. networkQueue and postponedQueue hold items waiting for a
     * connection and drain into localQueue and backgroundQueue respectively.
     */
    private final List<MediaItem> backgroundQueue = new ArrayList<MediaItem>();
    private final List<MediaItem> localQueue = new ArrayList<MediaItem>();
    private final List<MediaItem> networkQueue = new ArrayList<MediaItem>();
    private final List<MediaItem> postponedQueue = new ArrayList<MediaItem>();

    /**
     * True while a worker is working through background items; loadBest sets it, and
     * ElementLoaderWorker clears it after each call.
     */
    boolean busy = false;
    /**
     * Volatile because workers read it in their loop without holding lock.
     */
    volatile boolean stopped = false;

    /**
     * Three threads, matching the three workers that BoundElementLoader submits.
     */
    public final Executor executor = Executors.newFixedThreadPool(3);

    protected ElementLoader() {

    }

    @Override
    public final void onConnectivityChanged(boolean isConnected) {
        synchronized (lock) {
            // Notifies only when something was actually moved; waiting workers then re-check their
            // wait condition.
            if (isConnected && (!postponedQueue.isEmpty() || !networkQueue.isEmpty())) {
                localQueue.addAll(networkQueue);
                networkQueue.clear();

                backgroundQueue.addAll(postponedQueue);
                postponedQueue.clear();
                lock.notifyAll();
            }
        }
    }

    final void enqueue(MediaItem element, boolean networkRequired) {
        // A null item is reported and dropped rather than queued.
        if (element == null) {
            ErrorReporter.report(new NullPointerException("element == null, networkRequired " + networkRequired));
            return;
        }

        synchronized (lock) {
            List<MediaItem> queue = networkRequired ? networkQueue : localQueue;
            queue.add(element);
            lock.notifyAll();
        }
    }

    final void loadBest(List<MediaItem> buffer) throws InterruptedException {
        boolean boundMode;

        // Read before taking the lock; the same value later decides whether a network failure is
        // only counted or the item is parked.
        boolean isConnected = connectionMonitor.updateNetworkState();

        synchronized (lock) {
            if (isConnected) {
                localQueue.addAll(networkQueue);
                networkQueue.clear();

                backgroundQueue.addAll(postponedQueue);
                postponedQueue.clear();
            }

            // A worker sleeps while there is no bound work and background work is either absent or
            // already taken. Example: localQueue empty, backgroundQueue with 2 items, busy true,
            // so the worker waits until the worker holding the background pass clears busy.
            while (localQueue.isEmpty() && (busy || backgroundQueue.isEmpty())) {
                lock.wait();
            }

            if (localQueue.isEmpty()) {
                // The whole queue is copied into buffer so that the priority pass below runs
                // without holding lock.
                buffer.addAll(backgroundQueue);
                busy = true;
                boundMode = false;
            } else {
                buffer.addAll(localQueue);
                boundMode = true;
            }
        }

        MediaItem best = null;
        for (MediaItem item : buffer) {
            // A bound item whose key is no longer in the file cache is re-checked under lock, then
            // removed from localQueue and skipped instead of being loaded.
            if (boundMode && !isCached(item)) {
                synchronized (lock) {
                    if (!isCached(item)) {
                        localQueue.remove(item);
                        continue;
                    }
                }
            }

            if (best == null) {
                best = item;
            } else {
                try {
                    // Keys are compared in order, and the first one that differs decides. best is
                    // kept when the result is zero or positive, so ties keep the earlier item. For
                    // booleans false sorts below true: with equal failure counts, a best that
                    // needs no preview thumbnail against an item that needs one gives a negative
                    // result, so item becomes best.
                    ComparisonChain chain = boundMode ? ComparisonChain.start().compare(getFailureCount(best), getFailureCount(item))
                            .compare(needsPreviewThumbnail(best), needsPreviewThumbnail(item))
                            .compare(needsChatOriginal(best), needsChatOriginal(item))
                            .compare(needsMaxThumbnail(best), needsMaxThumbnail(item))
                            .compare(needsOriginal(best), needsOriginal(item))
                            : ComparisonChain.start().compare(getFailureCount(best), getFailureCount(item))
                            .compare(best.hasThumbnail(), item.hasThumbnail())
                            .compare(best instanceof AudioMessage, item instanceof AudioMessage);

                    best = chain.result() >= 0 ? best : item;
                } catch (IOException e) {
                    // A cache lookup inside the comparison failed; it is reported and the current
                    // best stays.
                    ErrorReporter.report(e);
                }
            }
        }

        if (best != null) {
            synchronized (lock) {
                if (boundMode) {
                    // Removal fails when another worker has already taken this item, and this call
                    // then does nothing more.
                    if (!localQueue.remove(best)) {
                        return;
                    }
                } else {
                    if (!backgroundQueue.remove(best)) {
                        return;
                    }
                }
            }

            for (; ; ) {
                // Snapshot of the monitor's change counter; a different value after a network
                // failure means connectivity changed during the load.
                final int initialGeneration = connectionMonitor.changeCount.get();
                try {
                    try {
                        ImageQuality quality;
                        // An item missing from the file cache gets the max thumbnail only when
                        // connected over Wi-Fi and the tiny one otherwise; a cached item always
                        // gets the max thumbnail.
                        if (!isCached(best)) {
                            EventSource monitor = connectionMonitor;
                            if (monitor.updateNetworkState() && monitor.currentNetworkType == EventSource.NetworkType.TYPE_WIFI) {
                                quality = ImageQuality.MAX_THUMBNAIL;
                            } else {
                                quality = ImageQuality.TINY_THUMBNAIL;
                            }
                        } else {
                            quality = ImageQuality.MAX_THUMBNAIL;
                        }
                        thumbnailLoader.loadThumbnail(best, quality);
                    } catch (IOException e) {
                        // IOException maps to NetworkLoadException and any RuntimeException to
                        // LoadFailedException, so the handlers below can treat them differently.
                        throw new NetworkLoadException(e);
                    } catch (RuntimeException e) {
                        throw new LoadFailedException(e);
                    }
                    Logger.logMisc("Fetcher loaded: {}; boundMode: {}", best, boundMode);
                    return;
                } catch (NetworkLoadException e) {
                    if (initialGeneration != connectionMonitor.changeCount.get()) {
                        // состояние сети изменилось во время загрузки — пробуем ещё раз
                        continue;
                    }
                    Logger.logMisc("NetworkException", e);
                    // If the network was up when loadBest started, the failure is only counted.
                    // Otherwise the item is counted and parked until connectivity returns.
                    if (isConnected) {
                        onLoadFailed(best, boundMode);
                        return;
                    }
                    Logger.logMisc("Fetcher postponeUntilConnected: {}; boundMode: {}", best, boundMode);
                    // A bound item goes back to networkQueue through enqueue and a background item
                    // goes to postponedQueue; both are moved back on the next connection.
                    if (boundMode) {
                        markFailed(best);
                        enqueue(best, true);
                    } else {
                        markFailed(best);
                        synchronized (lock) {
                            postponedQueue.add(best);
                            lock.notifyAll();
                        }
                    }
                    return;
                } catch (LoadFailedException e) {
                    Logger.logMisc("LoadFailedException", e);
                    onLoadFailed(best, boundMode);
                    return;
                }
            }
        } else {
            Logger.logMisc("No element to be loaded in loader {}", this);
        }
    }

    private void onLoadFailed(MediaItem element, boolean boundMode) {
        Logger.logMisc("Fetcher failed: {}; boundMode: {}", element, boundMode);
        markFailed(element);
    }

    private void markFailed(MediaItem element) {
        synchronized (failureCounts) {
            Integer failureCount = failureCounts.get(element);
            // An item with no entry starts at 1.
            failureCounts.put(element, failureCount == null ? 1 : failureCount + 1);
        }
    }

    private int getFailureCount(MediaItem element) {
        synchronized (failureCounts) {
            Integer failureCount = failureCounts.get(element);
            return failureCount == null ? 0 : failureCount;
        }
    }

    /**
     * Нужно ли загружать thumbnail для элемента без превью.
     */
    static boolean shouldLoadThumbnail(MediaItem element) {
        // True only for items that lack preview support but have a thumbnail.
        return !element.supportsPreview() && element.hasThumbnail();
    }

    private boolean isCached(MediaItem element) {
        // An item counts as cached when the file cache maps it to a non-null target.
        return fileCache.keyTargets.get(element) != null;
    }

    /**
     * These needs* predicates do cache lookups that can throw IOException, which loadBest catches
     * during comparison.
     */
    private boolean needsPreviewThumbnail(MediaItem element) throws IOException {
        return element.hasThumbnail()
                && element.hasThumbnail()
                && isCached(element)
                && !thumbnailCache.exists(element, ImageQuality.TINY_THUMBNAIL)
                && !thumbnailCache.exists(element, ImageQuality.MAX_THUMBNAIL);
    }

    private boolean needsChatOriginal(MediaItem element) throws IOException {
        return element instanceof AudioMessage
                && !thumbnailCache.exists(element, ImageQuality.ORIGINAL);
    }

    private boolean needsMaxThumbnail(MediaItem element) throws IOException {
        return element.hasThumbnail()
                && isCached(element)
                && !thumbnailCache.exists(element, ImageQuality.MAX_THUMBNAIL);
    }

    private boolean needsOriginal(MediaItem element) throws IOException {
        return element.hasThumbnail()
                && isCached(element)
                && !thumbnailCache.exists(element, ImageQuality.ORIGINAL);
    }
}
