/*
 * Delivers contact avatars to registered callbacks from three tiers: an in-memory LRU cache, a
 * DiskLruCache read on one background thread, and HTTP downloads on a pool of three threads.
 * addCallback registers the callback under the callbacksByContact lock and then calls
 * deliverCached. deliverCached hands the callback whatever memory holds and, depending on the
 * stored CacheMeta, queues a disk read or a download. The disk and download workers skip contacts
 * with no live callbacks, store what they find in memoryCache and metaByContact, and report
 * through notifyCallbacks. Bitmaps leaving the memory cache are parked in pendingBitmaps while
 * their contact still has callbacks; otherwise they go to a small reuse pool that decodeBitmap
 * draws from.
 */
package ru.pelraro.woof.avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;

import ru.pelraro.util.ErrorReporter;
import ru.pelraro.woof.controller.network.HttpClientProvider;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.util.CountingBufferedInputStream;
import ru.pelraro.woof.util.EmailUtils;
import ru.pelraro.woof.util.IoUtils;

/**
 * Loads, saves to disk and provides avatars corresponding to given contact.
 *
 * <p>User is supposed to use this in the following way:
 * <pre>
 *   avatarLoader.addCallback(contact, new AvatarCallback() { ... });
 *   ...
 *   avatarLoader.removeCallback(callback);
 * </pre>
 *
 * <p>Callback(s) are to be called if avatar for corresponding contact has been loaded,
 * no matter from where (memory, disk, network).
 * Callback(s) is to be removed from loader either on
 * <tt>View.onDetachedFromWindow()</tt> or <tt>Activity.onDestroy()</tt>
 *
 * <p>Instance can be accessed by application context via <tt>AvatarLoaders.getInstance(context)</tt>
 */
public class AvatarLoader {

    /**
     * Stores AvatarCallback(s) separately for each contact.
     * Access to this map as well as operations on its values such as add/remove/get
     * should be synchronized on this map
     */
    @NonNull
    final Multimap<UiContact, AvatarCallback> callbacksByContact = MultimapBuilder.hashKeys().arrayListValues().build();

    /**
     * Stores contact for each particular callback instance
     */
    private final Map<AvatarCallback, UiContact> contactByCallback =
            new HashMap<>();
    /**
     * Not assigned in this class; deliverCached and getAvatar dereference it, so it must be set
     * before the first callback is added.
     */
    DiskCache diskCache;
    Context context;
    /**
     * Supplies the OkHttp client used by downloadAvatar; it must be assigned before any download
     * runs.
     */
    HttpClientProvider apiComponent;

    /**
     * Keeps bitmaps dropped by the memory cache for contacts which still have callbacks.
     * <p/>
     * Access to this map should be synchronized on callbacksByContact.
     */
    /*package*/
    final Map<UiContact, Bitmap> pendingBitmaps = new HashMap<>();
    /**
     * Shared by memoryCache removals, removeCallback and decodeBitmap, so 128x128 RGB_565 bitmaps
     * are reused as decode targets instead of being allocated for every avatar.
     */
    final BitmapPool bitmapPool = new BitmapPool();
    /**
     * One reusable stream wrapper per thread, so concurrent decodes on disk and download threads
     * never share a wrapper; decodeBitmap binds it to each new stream and detaches it afterwards.
     */
    private final ThreadLocal<CountingBufferedInputStream> streamReaders = new ThreadLocal<CountingBufferedInputStream>() {
        @Override
        protected CountingBufferedInputStream initialValue() {
            return new CountingBufferedInputStream();
        }
    };

    /*
     * In-memory avatar cache; bitmaps it drops are kept while their contact has callbacks,
     * otherwise they are returned to the pool.
     */
    final android.support.v4.util.LruCache<UiContact, Bitmap> memoryCache = new android.support.v4.util.LruCache<UiContact, Bitmap>(64) {
        // LruCache.get calls this on a miss; a parked bitmap returned here goes back into the
        // cache, so a contact still on screen regains its evicted bitmap without disk IO.
        @Override
        protected Bitmap create(final UiContact key) {
            return takePendingBitmap(key);
        }

        // Runs for both evictions and replacements; the third parameter is the bitmap that left
        // the cache. It is checked under callbacksByContact because the containsKey test must
        // agree with concurrent add and remove calls.
        @Override
        protected void entryRemoved(boolean evicted, UiContact key, Bitmap newValue, Bitmap replacement) {
            synchronized (callbacksByContact) {
                if (callbacksByContact.containsKey(key)) {
                    pendingBitmaps.put(key, newValue);
                } else {
                    bitmapPool.recycle(newValue);
                }
            }
        }

        // Removing rather than reading keeps a bitmap from being both parked and cached at once.
        @Nullable
        private Bitmap takePendingBitmap(final UiContact key) {
            synchronized (callbacksByContact) {
                return pendingBitmaps.remove(key);
            }
        }
    };
    /**
     * Concurrent map because the disk worker, the download threads and deliverCached all read and
     * write it without holding the callbacksByContact lock.
     */
    final Map<UiContact, CacheMeta> metaByContact = new ConcurrentHashMap<>();
    private final AvatarDownloader downloader = new AvatarDownloader();

    /**
     * Adds callback to loader, callback is to be stored securely in order to avoid garbage collection before removal
     *
     * @param contact avatar is corresponding to
     * @param cb      avatar is to be delivered to
     */
    public void addCallback(@NonNull UiContact contact, @NonNull final AvatarCallback cb) {
        // Re-adding a callback moves it: its old contact entry is removed first, so a callback is
        // registered for at most one contact. deliverCached runs after the lock is released
        // because it invokes the callback and may enqueue work.
        synchronized (callbacksByContact) {
            final UiContact oldContact = contactByCallback.remove(cb);
            if (oldContact != null) {
                callbacksByContact.remove(oldContact, cb);
            }
            contactByCallback.put(cb, contact);
            callbacksByContact.put(contact, cb);
        }
        deliverCached(contact, cb);
    }

    /**
     * Gets avatar bitmap from memory cache, disk or network (might do IO)
     *
     * @param contact avatar is corresponding to
     * @return a bitmap for "contact", or null if there is none
     */
    @Nullable
    public Bitmap getAvatar(@NonNull UiContact contact) throws IOException {
        // The meta only decides whether to look past memory: with a known meta, the memory result
        // is returned even when null. Without one, disk is tried, then the network if disk has no
        // meta. Bitmaps found this way are not stored in any cache, and download errors surface as
        // IOException.
        CacheMeta cacheInfo = metaByContact.get(contact);
        Bitmap bitmap = memoryCache.get(contact);
        if (cacheInfo == null) {
            final LoadResult diskResult = diskCache.loadFromDisk(contact);
            if (diskResult.meta != null) {
                bitmap = diskResult.bitmap;
            } else {
                bitmap = downloader.downloadAvatar(contact).bitmap;
            }
        }
        return bitmap;
    }

    /**
     * Removes callback from loader, so avatar is no more delivered.
     *
     * @param cb to be removed
     */
    public final void removeCallback(@NonNull final AvatarCallback cb) {
        // When the last callback for a contact goes, nothing is left to deliver its parked bitmap
        // to, so it returns to the pool. Bitmaps still held in memoryCache are left alone.
        synchronized (callbacksByContact) {
            final UiContact contact = contactByCallback.remove(cb);
            if (contact != null) {
                if (callbacksByContact.remove(contact, cb)) {
                    if (!callbacksByContact.containsKey(contact)) {
                        final Bitmap p = pendingBitmaps.remove(contact);
                        if (p != null) {
                            bitmapPool.recycle(p);
                        }
                    }
                }
            }
        }
    }

    /**
     * Ask to refresh avatar associated with "contact" in loader cache
     * FYI: has no effect if the contact has no live callbacks or is already queued or being downloaded
     *
     * @param contact to be refreshed
     */
    public final void refresh(@NonNull final UiContact contact) {
        if (hasLiveCallbacks(contact)) { // there's no way to update avatars for contacts currently not shown on UI
            enqueueDownload(contact);
        }
    }

    /*package*/ void deliverCached(UiContact contact, final AvatarCallback cb) {
        // memoryCache.get may pull a parked bitmap back through create. The callback is always
        // invoked first, with null if memory has nothing, and only then is background work chosen.
        final Bitmap cached = memoryCache.get(contact);
        final CacheMeta meta = metaByContact.get(contact);

        cb.onAvatarLoaded(contact, cached);

        // A cached bitmap is re-downloaded if it has no meta, was loaded while the sort key
        // changed, or was stored under a different sort key.
        if (cached != null) {
            if (meta == null) {
                ErrorReporter.report(new IllegalStateException("No meta for bitmap of contact " + contact.getKey()));
                enqueueDownload(contact);
            } else if (meta.needsRefresh(contact)) {
                enqueueDownload(contact);
            }
        } else {
            // No bitmap but a meta with an empty lastModified is treated as a known answer and
            // downloaded again only if stale. For example, tag "x" with sort key "y" downloads.
            // With no meta at all, the contact goes to the disk queue first.
            if (meta != null && TextUtils.isEmpty(meta.lastModified)) {
                if (meta.needsRefresh(contact)) {
                    enqueueDownload(contact);
                }
            } else {
                diskCache.enqueue(contact);
            }
        }
    }

    /*package*/ void notifyCallbacks(final UiContact contact, final Bitmap bm) {
        // Invoked from worker threads, and every callback runs while callbacksByContact is held;
        // AvatarLoaders overrides this to post the call to the main thread.
        synchronized (callbacksByContact) {
            for (final AvatarCallback c : callbacksByContact.get(contact)) {
                c.onAvatarLoaded(contact, bm);
            }
        }
    }

    /*package*/ final boolean hasLiveCallbacks(final UiContact contact) {
        // Also prunes destroyed callbacks from both maps as a side effect. It returns false for a
        // contact with no callbacks at all.
        boolean livingCallbacksExist = false;
        synchronized (callbacksByContact) {
            for (final Iterator<AvatarCallback> iterator = callbacksByContact.get(contact).iterator(); iterator.hasNext(); ) {
                final AvatarCallback cb = iterator.next();
                if (cb.isDestroyed()) {
                    iterator.remove();
                    contactByCallback.remove(cb);
                } else {
                    livingCallbacksExist = true;
                }
            }
        }
        return livingCallbacksExist;
    }

    /*package*/ final void enqueueDownload(final UiContact contact) {
        downloader.enqueue(contact);
    }

    /*package*/
    final Bitmap decodeBitmap(InputStream in) {
        // Decodes into a pooled bitmap first. If that throws or yields null, the wrapper is
        // restarted and decoded once more into a freshly allocated bitmap, and the pooled one goes
        // back to the pool. Returns null only when the second decode also fails.
        final CountingBufferedInputStream input = streamReaders.get();
        input.setInputStream(in);
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inBitmap = bitmapPool.obtain();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inMutable = true;
            options.inSampleSize = 1;
            try {
                final Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
                if (bitmap != null) {
                    return bitmap;
                }
            } catch (RuntimeException ignored) {
                // decoding into the reused bitmap failed, decode again without it
            }
            final Bitmap bitmapToRecycle = options.inBitmap;
            try {
                input.restart();
                options.inBitmap = null;
                return BitmapFactory.decodeStream(input, null, options);
            } finally {
                // Runs whatever the second decode does; recycle keeps the bitmap only if it still
                // matches the pool's size and config.
                bitmapPool.recycle(bitmapToRecycle);
            }
        } finally {
            // Detaching keeps the thread-local wrapper from holding the response or snapshot
            // stream after this method returns.
            input.setInputStream(null);
        }
    }

    // pool of bitmaps for reuse
    private static final class BitmapPool {

        /**
         * At most 16 spare bitmaps are kept; surplus ones are freed with Bitmap.recycle.
         */
        private static final int MAX_SIZE = 16;

        private final Queue<Bitmap> pool = new ArrayDeque<>(MAX_SIZE);

        /**
         * Only bitmaps matching exactly what obtain creates (mutable, RGB_565, 128x128) are
         * pooled; anything else is freed at once.
         */
        public void recycle(final Bitmap bitmap) {
            if (bitmap.isMutable() && bitmap.getConfig() == Bitmap.Config.RGB_565
                    && bitmap.getWidth() == AvatarDownloader.BITMAP_SIZE && bitmap.getHeight() == AvatarDownloader.BITMAP_SIZE) {
                synchronized (this) {
                    if (pool.size() < MAX_SIZE) {
                        pool.add(bitmap);
                    } else {
                        bitmap.recycle();
                    }
                }
            } else {
                bitmap.recycle();
            }
        }

        public Bitmap obtain() {
            Bitmap bitmap = null;
            synchronized (this) {
                bitmap = pool.poll();
            }
            // An empty pool falls back to a new 128x128 RGB_565 bitmap, so obtain never returns
            // null.
            return bitmap != null ? bitmap : Bitmap.createBitmap(AvatarDownloader.BITMAP_SIZE, AvatarDownloader.BITMAP_SIZE, Bitmap.Config.RGB_565);
        }

    }

    // handles network downloads
    private final class AvatarDownloader {

        private static final int BITMAP_SIZE = 128;
        private static final int THREADS_MAX = 3;

        /**
         * Each worker run handles one contact and then submits another run through schedule. Up to
         * three contacts download at once.
         */
        private final Executor executor = Executors.newFixedThreadPool(THREADS_MAX);
        private final Runnable worker = new Runnable() {
            @Override
            public void run() {
                final UiContact nextContact = takeNextContact(); // takes one contact per call
                if (nextContact == null) {
                    return;
                }
                final CacheMeta meta = metaByContact.get(nextContact);
                String contentHash = null;
                final Request.Builder b = new Request.Builder();
                if (meta != null) {
                    contentHash = meta.lastModified;
                    if (!TextUtils.isEmpty(contentHash)) {
                        b.header("If-Modified-Since", contentHash);
                    }
                }
                // After IOExceptions the delays go 1, 2, 4, 8, 16, 16... seconds. The loop ends on
                // success, on interrupt, or when the contact loses its live callbacks.
                long retryDelaySec = 1;
                for (; ; ) {
                    // A contact nobody shows any more goes back into pending and loses its
                    // in-progress mark. takeNextContact later drops it unless callbacks have
                    // returned.
                    if (!getLoader().hasLiveCallbacks(nextContact)) {
                        synchronized (AvatarDownloader.this) {
                            pendingContacts.add(nextContact);
                            inProgressContacts.remove(nextContact);
                        }
                        break;
                    }
                    try {
                        // A contact without a sort key is released without any request.
                        if (nextContact.getSortKey() != null) {
                            final LoadResult loadResult = downloadAvatar(nextContact);
                            final CacheMeta newMeta = loadResult.meta;
                            final Bitmap bm = loadResult.bitmap;
                            // NOT_MODIFIED is a shared instance compared by identity; for it
                            // nothing is stored, and downloadAvatar has already marked the contact
                            // done. A result with meta but no bitmap still records the meta, so
                            // deliverCached later sees a known "no avatar" answer.
                            if (loadResult != LoadResult.NOT_MODIFIED) {
                                metaByContact.put(nextContact, newMeta);
                                if (bm != null) {
                                    memoryCache.put(nextContact, bm); // save to memory cache for later reuse
                                    diskCache.save(nextContact, bm, newMeta);
                                    getLoader().notifyCallbacks(nextContact, bm);
                                }
                            }
                            if (newMeta.modified) {
                                continue; // sort key changed while downloading, load again
                            }
                            markDone(nextContact);
                        } else {
                            markDone(nextContact);
                        }
                    } catch (IOException ignored) {
                        try {
                            Thread.sleep(TimeUnit.SECONDS.toMillis(retryDelaySec));
                            retryDelaySec *= 2;
                            retryDelaySec = Math.min(retryDelaySec, 16); // limit to sixteen secs
                            continue;
                        } catch (InterruptedException wokeUp) {
                            // give up on this contact
                        }
                    }
                    break;
                }
                // Keeps the queue draining; the next run returns at once if nothing is pending.
                schedule();
            }
        };
        /**
         * Insertion-ordered, so the oldest request is downloaded first; both sets are guarded by
         * the AvatarDownloader monitor.
         */
        Set<UiContact> pendingContacts = new LinkedHashSet<>();
        Set<UiContact> inProgressContacts = new HashSet<>();

        @WorkerThread
        final LoadResult downloadAvatar(@NonNull final UiContact contact) throws IOException {
            // An empty key or an empty URL yields a "no avatar" result without any network call.
            // Status 304 gives NOT_MODIFIED, success gives the decoded bitmap, and an X-NoImage
            // header of "1" or a 404 gives "no avatar". Any other status, or an undecodable body,
            // throws IOException for the worker to retry.
            final String key = contact.getKey();
            // Captured before the request so it can be compared after the response. If the sort
            // key changed meanwhile, the meta is flagged modified and the worker downloads again.
            final String sortKey = contact.getSortKey();
            LoadResult result;
            if (TextUtils.isEmpty(key)) {
                result = new LoadResult(null, new CacheMeta(sortKey));
            } else {
                final String avatarURL = AvatarUrls.buildAvatarUrl(key, false, EmailUtils.isEmail(key), key.endsWith("@chat.agent"));
                if (avatarURL.isEmpty()) {
                    result = new LoadResult(null, new CacheMeta(sortKey));
                } else {
                    final Request request = new Request.Builder().url(avatarURL).method("GET", null).build();
                    final Response response = apiComponent.client.newCall(request).execute();
                    try {
                        if (response.code() == 304) {
                            markDone(contact);
                            result = LoadResult.NOT_MODIFIED;
                        } else {
                            if (response.isSuccessful()) {
                                final Bitmap bm = decodeBitmap(response.body().byteStream());
                                if (bm == null) {
                                    throw new IOException();
                                }
                                String lastModified = response.header("Last-Modified");
                                if (lastModified == null) {
                                    ErrorReporter.report(new NullPointerException("Missing Last-Modified HTTP header: " + avatarURL));
                                    // Empty rather than null, because save writes this field with
                                    // writeUTF, which cannot take null.
                                    lastModified = "";
                                }
                                if (TextUtils.equals(sortKey, contact.getSortKey())) {
                                    result = new LoadResult(bm, new CacheMeta(false, sortKey, lastModified));
                                } else {
                                    result = new LoadResult(bm, new CacheMeta(true, sortKey, lastModified));
                                }
                            } else {
                                if ("1".equals(response.header("X-NoImage")) || 404 == response.code()) {
                                    result = new LoadResult(null, new CacheMeta(sortKey));
                                } else {
                                    throw new IOException();
                                }
                            }
                        }
                    } finally {
                        // Closed on every path, including the thrown IOExceptions.
                        response.body().close();
                    }
                }
            }
            return result;
        }

        /**
         * Removes "contact" from the set of downloads in progress
         *
         * @param contact to be marked as done
         */
        /*package*/ final void markDone(final UiContact contact) {
            synchronized (AvatarDownloader.this) {
                inProgressContacts.remove(contact);
            }
        }

        /**
         * Puts download order to the queue.
         * <p/>
         * Schedules the worker if the contact is neither in progress nor already queued.
         */
        /*package*/ final void enqueue(final UiContact contact) {
            synchronized (AvatarDownloader.this) {
                // A contact in progress is not queued again, and a duplicate add returns false, so
                // each new pending entry schedules exactly one extra worker run.
                if (!inProgressContacts.contains(contact) && pendingContacts.add(contact)) {
                    schedule();
                }
            }
        }

        /**
         * Runs the worker on the download executor.
         */
        /*package*/ final void schedule() {
            executor.execute(worker);
        }

        @WorkerThread
        final UiContact takeNextContact() {
            // Pops contacts in insertion order, discards those no longer shown and claims the
            // first one not already in progress; returns null once pending is empty.
            for (; ; ) {
                UiContact next;
                synchronized (AvatarDownloader.this) {
                    final Iterator<UiContact> iterator = pendingContacts.iterator();
                    if (iterator.hasNext()) {
                        next = iterator.next();
                        iterator.remove(); // always remove, even if no more live callbacks exist
                    } else {
                        break; // queue is empty
                    }
                }
                // Checked between the two synchronized blocks, so the downloader monitor is never
                // held while callbacksByContact is taken.
                if (!hasLiveCallbacks(next)) {
                    continue;
                }
                synchronized (AvatarDownloader.this) {
                    // Claiming under the monitor stops two of the three threads from downloading
                    // the same contact.
                    if (inProgressContacts.add(next)) {
                        return next;
                    }
                }
            }
            return null;
        }

        private AvatarLoader getLoader() {
            return AvatarLoader.this;
        }
    }

    // handles fast disk cache
    final class DiskCache {

        private final File cacheDir;
        /**
         * A single thread created on demand that ends after 10 idle seconds; tasks wait in an
         * unbounded queue.
         */
        private final Executor executor = new ThreadPoolExecutor(0, 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        private final Runnable worker = new Runnable() {
            public void run() {
                try {
                    // The whole queue moves into batchContacts in one locked step, so contacts
                    // enqueued during the batch form the next one.
                    synchronized (DiskCache.this) {
                        if (queuedContacts.isEmpty()) {
                            return;
                        }
                        batchContacts.addAll(queuedContacts);
                        queuedContacts.clear();
                    }
                    for (final UiContact contact : batchContacts) {
                        if (!getLoader().hasLiveCallbacks(contact)) {
                            continue;
                        }
                        LoadResult result;
                        try {
                            result = loadFromDisk(contact);
                        } catch (IOException e) {
                            // disk has no data for this contact
                            result = LoadResult.emptyResult();
                        }
                        // A missing meta means disk knows nothing, so the contact goes to the
                        // downloader. A meta without a bitmap is a stored "no avatar" answer and
                        // delivers nothing.
                        if (result.meta == null) {
                            getLoader().enqueueDownload(contact);
                        } else {
                            if (result.bitmap != null) {
                                getLoader().metaByContact.put(contact, result.meta);
                                getLoader().memoryCache.put(contact, result.bitmap);
                                getLoader().notifyCallbacks(contact, result.bitmap);
                            }
                        }
                    }
                } finally {
                    synchronized (DiskCache.this) {
                        batchContacts.clear();
                    }
                }
                // Resubmits after every batch; the next run returns at once if the queue is empty.
                schedule();
            }
        };
        Set<UiContact> queuedContacts = new HashSet<>();
        Set<UiContact> batchContacts = new HashSet<>();
        /**
         * Opened lazily by ensureOpen; it stays null if opening fails, so later calls try again.
         */
        com.jakewharton.disklrucache.DiskLruCache cache;

        public DiskCache(final File cacheDir) {
            this.cacheDir = cacheDir;
        }

        @WorkerThread
        final boolean ensureOpen() {
            if (cache == null) {
                try {
                    // App version 0, two values per entry (0 is the JPEG image, 1 is the metadata)
                    // and a 32 MiB size limit (1024*1024*32 bytes).
                    cache = com.jakewharton.disklrucache.DiskLruCache.open(cacheDir, 0, 2, 1024 * 1024 * 32);
                } catch (IOException e) {
                    return false;
                }
            }
            return true;
        }

        @WorkerThread
        /*package*/ final LoadResult loadFromDisk(final UiContact contact) throws IOException {
            LoadResult result;
            // EMPTY, with a null meta, tells callers to ask the network; it is returned when the
            // cache cannot open or has no entry. A contact without a key gets a "NO_AVATAR" meta
            // without touching disk.
            if (!ensureOpen()) {
                result = LoadResult.emptyResult();
            } else if (TextUtils.isEmpty(contact.getKey())) {
                result = new LoadResult(null, new CacheMeta("NO_AVATAR"));
            } else {
                final com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot = cache.get(keyFor(contact));
                if (snapshot == null) {
                    result = LoadResult.emptyResult();
                } else {
                    final InputStream content = snapshot.getInputStream(0);
                    final CacheMeta meta = readMeta(snapshot.getInputStream(1));
                    // An entry whose stored tag is "NO_AVATAR" is returned without decoding its
                    // image value.
                    if ("NO_AVATAR".equals(meta.tag)) {
                        result = new LoadResult(null, meta);
                    } else {
                        final Bitmap bitmap = getLoader().decodeBitmap(content);
                        content.close();
                        result = new LoadResult(bitmap, meta);
                    }
                }
            }
            return result;
        }

        /*package*/ final AvatarLoader getLoader() {
            return AvatarLoader.this;
        }

        String keyFor(final UiContact contact) {
            final String key = contact.getKey().replace('@', '_').replace('.', '_').replace('+', '-');
            if (key.matches("[a-z0-9_-]{1,64}")) {
                return key;
            }
            return hashKey(contact.getKey());
        }

        private String hashKey(final String key) {
            try {
                final byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(Charset.forName("UTF-8")));
                final StringBuilder sb = new StringBuilder(digest.length * 2);
                for (final byte b : digest) {
                    // Two hex chars per byte, for example 0x0f gives "0f"; the mask stops negative
                    // bytes from sign-extending into extra digits.
                    sb.append(String.format("%02x", b & 0xff));
                }
                return sb.toString();
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }

        private CacheMeta readMeta(final InputStream metaBin) throws IOException {
            final DataInputStream in = new DataInputStream(metaBin);
            try {
                // The read order must match save: the boolean modified, then tag, then
                // lastModified.
                final boolean modified = in.readBoolean();
                final String tag = in.readUTF();
                final String lastModified = in.readUTF();
                return new CacheMeta(modified, tag, lastModified);
            } finally {
                IoUtils.closeQuietly(in);
            }
        }

        /**
         * Saves bitmap and its meta to disk cache.
         * <p/>
         * Should be called from a background thread.
         *
         * @param contact to be saved
         * @param bm      a bitmap corresponding to the contact
         * @param meta    meta stored along with the bitmap
         */
        /*package*/
        @WorkerThread
        final void save(final UiContact contact, final Bitmap bm, final CacheMeta meta) throws IOException {
            if (!ensureOpen()) {
                throw new IOException("Can't init cache");
            }
            // DiskLruCache.edit returns null while another edit of the same entry is open; that
            // case is only reported, not thrown.
            final com.jakewharton.disklrucache.DiskLruCache.Editor editor = cache.edit(keyFor(contact));
            if (editor != null) {
                OutputStream contentOut = null;
                try {
                    contentOut = editor.newOutputStream(0);
                    // The image is stored as JPEG at quality 80 in value 0, and the meta goes into
                    // value 1 in the order readMeta expects.
                    bm.compress(Bitmap.CompressFormat.JPEG, 80, contentOut);
                    contentOut.close();

                    final DataOutputStream metaOut = new DataOutputStream(contentOut = editor.newOutputStream(1));
                    metaOut.writeBoolean(meta.modified);
                    metaOut.writeUTF(meta.tag);
                    metaOut.writeUTF(meta.lastModified);
                    editor.commit();
                } finally {
                    // Discards the partial entry if any write threw before commit. contentOut was
                    // reassigned to the second stream, so closing it here closes whichever stream
                    // is open last.
                    editor.abortUnlessCommitted();
                    IoUtils.closeQuietly(contentOut);
                }
            } else {
                ErrorReporter.report(new RuntimeException("edit == null"));
            }
        }

        /**
         * Puts data loading order to the queue.
         * <p/>
         * Schedules the worker if the queue was empty.
         */
        /*package*/ final void enqueue(final UiContact contact) {
            synchronized (DiskCache.this) {
                // Schedules only when the queue goes from empty to non-empty; while it is
                // non-empty, a run that will drain it is already pending.
                if (queuedContacts.isEmpty()) {
                    schedule();
                }
                queuedContacts.add(contact);
            }
        }

        /**
         * Runs the worker on the disk executor.
         */
        /*package*/ final void schedule() {
            executor.execute(worker);
        }
    }

    /**
     * A null meta means nothing is known about the contact, which callers treat as a cue to try
     * the next tier.
     */
    private static final class LoadResult {

        private static final LoadResult EMPTY = new LoadResult(null, null);

        /**
         * Compared by identity in the download worker; its meta is never stored.
         */
        private static final LoadResult NOT_MODIFIED = new LoadResult(null, new CacheMeta(false, "", ""));

        Bitmap bitmap;
        CacheMeta meta;

        public LoadResult(Bitmap bitmap, CacheMeta cacheInfo) {
            this.bitmap = bitmap;
            this.meta = cacheInfo;
        }

        public static LoadResult emptyResult() {
            return EMPTY;
        }
    }

    private static final class CacheMeta {

        final boolean modified;
        final String tag;
        final String lastModified;

        private CacheMeta(final String tag) {
            this(false, tag, "");
        }

        /**
         * @param modified      whether the contact's sort key changed while the avatar was loading
         * @param tag           sort key the avatar was loaded for, or "NO_AVATAR"
         * @param lastModified  value of the Last-Modified HTTP header
         * @throws RuntimeException if tag is null
         */
        CacheMeta(final boolean modified, @NonNull final String tag, final String lastModified) {
            // tag must not be null because needsRefresh calls equals on it and save writes it with
            // writeUTF.
            if (tag == null) {
                throw new RuntimeException();
            }
            this.modified = modified;
            this.tag = tag;
            this.lastModified = lastModified;
        }

        final boolean needsRefresh(UiContact contact) {
            // True when the avatar was loaded while the sort key changed, or was stored under
            // another sort key. For example, tag "x" with sort key "y" gives true, and a null sort
            // key also gives true.
            return modified || !tag.equals(contact.getSortKey());
        }
    }

}
