/*
 * Loads images for media items at three qualities into three LRU caches and hands them to
 * callbacks bound to each item. bind registers a callback weakly under its item, serves the best
 * cached quality at or below the one it asks for, and queues loads for what is still missing. One
 * background thread drains that queue, reading and decoding files through the media storage and
 * dispatching each result to the item's callbacks. Cache entries remember their storage key, and
 * an index maps storage keys back to items, so invalidate reloads every item sharing a file.
 * context, imageSource and preloader must be set before any bind or load.
 */
package ru.pelraro.woof.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.LruCache;

import com.google.common.collect.MultimapBuilder;
import com.google.common.collect.SetMultimap;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import ru.pelraro.util.ErrorReporter;
import ru.pelraro.woof.chat.message.ChatFileMessage;
import ru.pelraro.woof.chat.message.ChatPhotoMessage;
import ru.pelraro.woof.media2.ImageQuality;
import ru.pelraro.woof.media2.LoadRequest;
import ru.pelraro.woof.media2.MediaItem;
import ru.pelraro.woof.media2.MediaStorage;
import ru.pelraro.woof.util.BitmapUtils;
import ru.pelraro.woof.util.IoUtils;
import ru.pelraro.woof.util.ViewUtils;

public class ImageLoader {
    // Cached in place of a result when the file does not exist
    private static final ImageRequest EMPTY_RESULT = new ImageRequest();

    /**
     * Filled in from outside after construction: decode reads context, loadBitmap reads
     * imageSource, and bind calls preloader.
     */
    Context context;
    MediaStorage imageSource;
    ElementLoader preloader;

    /**
     * Scratch list that collectTargets fills and dispatch and notifyTargets clear in finally;
     * callbacks run over this copy, so one that unbinds during onResult does not disturb iteration
     * over weakTargets.
     */
    private final List<ImageCallback<?>> pendingTargets = new ArrayList<ImageCallback<?>>();

    private final LruCache<MediaItem, LoadRequest<?>> tinyCache;
    private final LruCache<MediaItem, LoadRequest<?>> maxThumbCache;
    private final LruCache<MediaItem, LoadRequest<?>> originalCache;

    /**
     * Item to its bound callbacks; an entry is dropped, together with its queued load, once its
     * last callback is removed.
     */
    final Map<MediaItem, KeyTargets> keyTargets = new ConcurrentHashMap<MediaItem, KeyTargets>();
    /**
     * Weak keys let a callback that is never unbound be collected; the value holds the item it is
     * bound to and the last quality delivered to it.
     */
    private final WeakHashMap<ImageCallback<?>, TargetInfo> targetInfos = new WeakHashMap<ImageCallback<?>, TargetInfo>();
    /**
     * Storage key to every item that opened it; written in loadBitmap and read in invalidate, both
     * under the lock on this.
     */
    private final SetMultimap<String, MediaItem> keyIndex = MultimapBuilder.hashKeys().hashSetValues().build();

    /**
     * HandlerRefs land here once their callback is collected, and bind drains it to drop them from
     * their item's weakTargets.
     */
    private final ReferenceQueue<Object> refQueue = new ReferenceQueue<Object>();
    /**
     * Access-ordered (third argument true): get moves an entry to the end, iteration runs from
     * least to most recently touched, and the worker always takes the first entry.
     */
    private final LinkedHashMap<MediaItem, EnumSet<ImageQuality>> pendingSizes = new LinkedHashMap<MediaItem, EnumSet<ImageQuality>>(32, 0.75F, true);
    /**
     * Guarded by this; true while a worker task is queued or running, so at most one is submitted
     * at a time.
     */
    private boolean dispatchScheduled = false;

    private final Executor executor = Executors.newSingleThreadExecutor();

    ImageLoader(final Context context) {
        // sizeOf is not overridden, so each limit counts entries, not bytes: 32 tiny thumbnails,
        // and 16/8 or 8/4 larger images depending on whether the device is low on RAM.
        tinyCache = new LruCache<MediaItem, LoadRequest<?>>(32);
        maxThumbCache = new LruCache<MediaItem, LoadRequest<?>>(ViewUtils.isLowRamDevice(context) ? 8 : 16);
        originalCache = new LruCache<MediaItem, LoadRequest<?>>(ViewUtils.isLowRamDevice(context) ? 4 : 8);
    }

    public void bind(final MediaItem key, final ImageCallback<?> target) {
        // Purge cleared references first so stale weak entries do not build up under items that
        // are never dispatched again.
        while (true) {
            final HandlerRef<?> ref = (HandlerRef<?>) refQueue.poll();
            if (ref == null) {
                break;
            }
            final KeyTargets kt = keyTargets.get(ref.key);
            if (kt != null) {
                kt.weakTargets.remove(ref);
            }
        }
        TargetInfo targetInfo = this.targetInfos.get(target);
        if (targetInfo == null) {
            targetInfo = new TargetInfo();
            this.targetInfos.put(target, targetInfo);
        }
        else {
            // Rebinding to the same item (same reference) returns at once, without redelivering or
            // queueing anything.
            if (targetInfo.key == key) {
                return;
            }
            // Cleared before moving the callback, so a quality recorded for the old item cannot
            // filter what dispatch sends for the new one.
            targetInfo.type = null;
            this.removeTarget(target, targetInfo);
        }
        targetInfo.key = key;
        synchronized (this) {
            // refreshes the entry's position in the access-ordered queue
            this.pendingSizes.get(key);
        }
        KeyTargets kt = keyTargets.get(key);
        if (kt == null) {
            kt = new KeyTargets(key);
            keyTargets.put(key, kt);
        }
        // Prunes cleared references while checking whether this callback is already registered, so
        // it is never added twice.
        Iterator<HandlerRef<ImageCallback<?>>> iterator = kt.weakTargets.iterator();
        boolean foundKnownTarget = false;
        while (iterator.hasNext()) {
            final ImageCallback<?> t = iterator.next().get();
            if (t == null) {
                iterator.remove();
            }
            else {
                if (t != target) {
                    continue;
                }
                foundKnownTarget = true;
                break;
            }
        }
        if (!foundKnownTarget) {
            kt.weakTargets.add(new HandlerRef<ImageCallback<?>>(target, kt.key, this.refQueue));
        }
        if (ElementLoader.shouldLoadThumbnail(key)) {
            preloader.enqueue(key, false);
        }
        final ImageQuality loadType = target.getLoadType();
        // true when the requested quality was delivered or is known to be missing
        boolean skipLoad = false;
        // A break out of this block means a cached image was delivered, so onStart is called only
        // when nothing cached could be shown.
        delivered:
        {
            switch (loadType) {
                case ORIGINAL: {
                    final LoadRequest<?> entry = originalCache.get(key);
                    if (deliver(target, entry, ImageQuality.ORIGINAL)) {
                        skipLoad = true;
                        break delivered;
                    }
                    // With an ORIGINAL request whose original is marked missing and no thumbnail
                    // cached, skipLoad stays true from here and nothing is queued; a thumbnail
                    // delivered below sets it back to false.
                    skipLoad = entry != null && entry.loader == EMPTY_RESULT;
                }
                // falls through to the lower qualities
                case MAX_THUMBNAIL: {
                    final LoadRequest<?> entry = maxThumbCache.get(key);
                    if (deliver(target, entry, ImageQuality.MAX_THUMBNAIL)) {
                        // A lower quality delivered to an ORIGINAL request leaves skipLoad false,
                        // so the original is still queued.
                        skipLoad = loadType == ImageQuality.MAX_THUMBNAIL;
                        break delivered;
                    }
                    if (loadType == ImageQuality.MAX_THUMBNAIL && entry != null && entry.loader == EMPTY_RESULT) {
                        skipLoad = true;
                    }
                }
                // falls through to the lower qualities
                case TINY_THUMBNAIL: {
                    final LoadRequest<?> entry = tinyCache.get(key);
                    if (deliver(target, entry, ImageQuality.TINY_THUMBNAIL)) {
                        skipLoad = loadType == ImageQuality.TINY_THUMBNAIL;
                        break delivered;
                    }
                    if (loadType == ImageQuality.TINY_THUMBNAIL && entry != null && entry.loader == EMPTY_RESULT) {
                        skipLoad = true;
                    }
                    break;
                }
                default:
                    break;
            }
            target.onStart();
        }
        if (!skipLoad) {
            this.enqueue(key, target.getLoadType());
        }
    }

    /**
     * A callback that was never bound has no TargetInfo, and removeTarget then does nothing.
     */
    public void unbind(final ImageCallback<?> target) {
        this.removeTarget(target, this.targetInfos.remove(target));
    }

    /**
     * Throws IllegalStateException when the callback has a TargetInfo but is not among its item's
     * weak targets; once the item has no callbacks left, its pending load is removed too.
     */
    private void removeTarget(final ImageCallback<?> target, final TargetInfo targetInfo) {
        if (targetInfo != null) {
            final MediaItem key = targetInfo.key;
            final KeyTargets kt = this.keyTargets.get(key);
            if (kt != null) {
                boolean found = false;
                final Iterator<HandlerRef<ImageCallback<?>>> iterator2 = kt.weakTargets.iterator();
                while (iterator2.hasNext()) {
                    final ImageCallback<?> t = iterator2.next().get();
                    if (t == null) {
                        iterator2.remove();
                    }
                    else {
                        if (t != target) {
                            continue;
                        }
                        iterator2.remove();
                        found = true;
                    }
                }
                if (!found) {
                    throw new IllegalStateException("Handler is not bound here");
                }
                if (kt.targets.isEmpty() && kt.weakTargets.isEmpty()) {
                    this.keyTargets.remove(key);
                    synchronized (this) {
                        this.pendingSizes.remove(key);
                    }
                }
            }
        }
    }

    /**
     * Works only when this quality already has an entry for key. Every item sharing that entry's
     * storage key is reloaded: missing markers are removed, real results are flagged completed so
     * they stay visible until loadBitmap replaces them, and each item is queued again.
     */
    public void invalidate(final MediaItem key, final ImageQuality type) {
        final LruCache<MediaItem, LoadRequest<?>> cache = this.cacheFor(type);
        final LoadRequest<?> entry = cache.get(key);
        if (entry != null) {
            final String keyName = entry.key;
            synchronized (this) {
                for (final MediaItem k : this.keyIndex.get(keyName)) {
                    final LoadRequest<?> e = cache.get(k);
                    if (e != null) {
                        if (e.loader == ImageLoader.EMPTY_RESULT) {
                            cache.remove(k);
                        }
                        else {
                            e.completed = true;
                        }
                    }
                    this.enqueue(k, type);
                }
            }
        }
    }

    /**
     * Any quality other than the two thumbnail sizes uses the original cache.
     */
    private LruCache<MediaItem, LoadRequest<?>> cacheFor(final ImageQuality type) {
        LruCache<MediaItem, LoadRequest<?>> cache;
        switch (type) {
            case MAX_THUMBNAIL: {
                cache = this.maxThumbCache;
                break;
            }
            case TINY_THUMBNAIL: {
                cache = this.tinyCache;
                break;
            }
            default: {
                cache = this.originalCache;
                break;
            }
        }
        return cache;
    }

    /**
     * Merges the quality into the item's pending set; only the caller that flips dispatchScheduled
     * submits the worker.
     */
    private void enqueue(final MediaItem key, final ImageQuality type) {
        boolean first = false;
        synchronized (this) {
            final EnumSet<ImageQuality> entry = this.pendingSizes.get(key);
            if (entry == null) {
                this.pendingSizes.put(key, EnumSet.of(type));
            }
            else {
                entry.add(type);
            }
            if (!this.dispatchScheduled) {
                this.dispatchScheduled = true;
                first = true;
            }
        }
        if (first) {
            this.executor.execute(new Runnable() {
                @Override
				public final void run() {
                    while (true) {
                        final MediaItem key;
                        final EnumSet<ImageQuality> types;
                        synchronized (ImageLoader.this) {
                            final Iterator<Map.Entry<MediaItem, EnumSet<ImageQuality>>> iterator = ImageLoader.this.pendingSizes.entrySet().iterator();
                            if (!iterator.hasNext()) {
                                // Cleared under the same lock as the emptiness check, so an
                                // enqueue racing with exit is either picked up by this loop or
                                // sees false and submits a new task.
                                ImageLoader.this.dispatchScheduled = false;
                                return;
                            }
                            final Map.Entry<MediaItem, EnumSet<ImageQuality>> entry = iterator.next();
                            key = entry.getKey();
                            // The entry is removed from the map, so later enqueues for this item
                            // start a fresh entry rather than changing this set.
                            types = EnumSet.copyOf(entry.getValue());
                            iterator.remove();
                        }
                        if (types.contains(ImageQuality.ORIGINAL) && loadBitmap(key, ImageQuality.ORIGINAL)) {
                            types.remove(ImageQuality.ORIGINAL);
                            if (types.isEmpty()) {
                                continue;
                            }
                        }
                        // ORIGINAL falls back to the large thumbnail. For {ORIGINAL} with no
                        // original file, MAX_THUMBNAIL is tried, and because ORIGINAL stays in the
                        // set the tiny thumbnail is loaded as well.
                        if ((types.contains(ImageQuality.ORIGINAL) || types.contains(ImageQuality.MAX_THUMBNAIL)) && loadBitmap(key, ImageQuality.MAX_THUMBNAIL)) {
                            types.remove(ImageQuality.MAX_THUMBNAIL);
                        }
                        if (!types.isEmpty()) {
                            loadBitmap(key, ImageQuality.TINY_THUMBNAIL);
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns false only when the cache had no entry and this call stored no decoded result; an
     * existing entry not flagged completed, including a missing marker, is returned as true
     * without reopening the file.
     */
    private boolean loadBitmap(final MediaItem key, final ImageQuality type) {
        final LruCache<MediaItem, LoadRequest<?>> cache = this.cacheFor(type);
        LoadRequest<?> lr = cache.get(key);
        if (lr == null || lr.completed) {
            FileInputStream in = null;
            try {
                final String loaderKey = MediaStorage.buildKey(key, type, true);
                in = this.imageSource.openStream(loaderKey, type);
                synchronized (this) {
                    // Indexed before the null check, so an item whose file is missing can still be
                    // reached by invalidate.
                    this.keyIndex.put(loaderKey, key);
                }
                if (in != null) {
                    final ImageRequest request = this.decode(loaderKey, key, in, type);
                    cache.put(key, new LoadRequest<ImageRequest>(request, loaderKey));
                    this.dispatch(key, type, request);
                    return true;
                }
                // Marks the file as missing so bind stops queueing this quality until invalidate
                // removes the marker.
                final LoadRequest<ImageRequest> lr2 = new LoadRequest<ImageRequest>(EMPTY_RESULT, loaderKey);
                cache.put(key, lr2);
            }
            catch (IOException e) {
                // Failures are reported and swallowed, leaving the cache unchanged so the worker
                // goes on to the next item.
                ErrorReporter.report(e);
            }
            catch (RuntimeException e2) {
                ErrorReporter.report(e2);
            }
            finally {
                IoUtils.closeQuietly(in);
            }
        }
        return lr != null;
    }

    /**
     * A callback receives the result only if its ordinal is at most the callback's requested one
     * and not below the last quality delivered to it; an equal ordinal is delivered again, which
     * is how reloads after invalidate reach it. Throws if a bound callback has no TargetInfo.
     */
    void dispatch(final MediaItem key, final ImageQuality type, final ImageRequest request) {
        final KeyTargets kt = this.keyTargets.get(key);
        if (kt != null) {
            kt.collectTargets();
            try {
                for (final ImageCallback handler : this.pendingTargets) {
                    if (type.ordinal() <= handler.getLoadType().ordinal()) {
                        final TargetInfo targetInfo = this.targetInfos.get(handler);
                        if (targetInfo == null) {
                            throw new IllegalStateException("No handler info?");
                        }
                        final ImageQuality prev = targetInfo.type;
                        if (prev != null && prev.ordinal() > type.ordinal()) {
                            continue;
                        }
                        targetInfo.type = type;
                        handler.onResult(request, type);
                    }
                }
            }
            finally {
                this.pendingTargets.clear();
            }
        }
    }

    /**
     * New data for key was stored (a thumbnail, or the item's own fields): every quality already
     * cached or marked missing for it is loaded again, so the bound targets get the new data.
     */
    public void notifyLoaded(final MediaItem key) {
        for (final ImageQuality type : ImageQuality.values()) {
            invalidate(key, type);
        }
    }

    /**
     * Calls onFailure on every live callback of the item; caches and TargetInfo are left as they
     * are.
     */
    public void notifyTargets(final MediaItem key) {
        final KeyTargets kt = this.keyTargets.get(key);
        if (kt != null) {
            kt.collectTargets();
            try {
                for (final ImageCallback<?> handler : this.pendingTargets) {
                    handler.onFailure();
                }
            }
            finally {
                this.pendingTargets.clear();
            }
        }
    }

    /**
     * A GIF photo, or any ChatFileMessage, at ORIGINAL quality becomes a GifResult without reading
     * the stream. Other originals are decoded scaled to the display size, thumbnails at their
     * stored size.
     */
    private ImageRequest decode(final String loaderKey, final MediaItem key, final FileInputStream stream, final ImageQuality type) throws IOException {
        if (type == ImageQuality.ORIGINAL) {
            if (key instanceof ChatPhotoMessage) {
                if (((ChatPhotoMessage)key).getContentType() != null && ((ChatPhotoMessage)key).getContentType().contains("gif")) {
                    return new GifResult(loaderKey, type, this.imageSource);
                }
            }
            else if (key instanceof ChatFileMessage) {
                return new GifResult(loaderKey, type, this.imageSource);
            }
        }
        try {
            final Bitmap bitmap;
            if (type == ImageQuality.ORIGINAL) {
                final DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
                bitmap = BitmapUtils.decodeScaled(stream, displayMetrics.widthPixels, displayMetrics.heightPixels, 1, 1);
            }
            else {
                bitmap = BitmapFactory.decodeStream(stream);
            }
            if (bitmap == null) {
                throw new IOException("File is corrupted: " + key);
            }
            return new BitmapImageRequest(bitmap);
        }
        catch (OutOfMemoryError error) {
            throw new IOException(error);
        }
    }

    /**
     * Records the quality before calling onResult so dispatch can compare later results;
     * TargetInfo is present because bind creates it before any call here.
     */
    private boolean deliver(final ImageCallback target, final LoadRequest<?> entry, final ImageQuality type) {
        if (entry != null && entry.loader != EMPTY_RESULT) {
            final TargetInfo targetInfo = this.targetInfos.get(target);
            targetInfo.type = type;
            target.onResult(entry.loader, type);
            return true;
        }
        return false;
    }

    /**
     * key is the item the callback is bound to; type is the last delivered quality, null before
     * the first delivery or after a rebind.
     */
    private static final class TargetInfo
    {
        MediaItem key;
        ImageQuality type;
    }

    /**
     * Callbacks for one item: targets holds strong references and weakTargets weak ones, and the
     * item stays in keyTargets while either set is non-empty.
     */
    private final class KeyTargets
    {
        final MediaItem key;
        final Set<ImageCallback<?>> targets;
        final Set<HandlerRef<ImageCallback<?>>> weakTargets;

        KeyTargets(final MediaItem key) {
            this.targets = new HashSet<ImageCallback<?>>();
            this.weakTargets = new HashSet<HandlerRef<ImageCallback<?>>>();
            this.key = key;
        }

        /**
         * Appends both sets to pendingTargets, dropping cleared weak references on the way.
         */
        final void collectTargets() {
            pendingTargets.addAll(targets);
            final Iterator<HandlerRef<ImageCallback<?>>> iterator = this.weakTargets.iterator();
            while (iterator.hasNext()) {
                final ImageCallback<?> t = iterator.next().get();
                if (t == null) {
                    iterator.remove();
                }
                else {
                    ImageLoader.this.pendingTargets.add(t);
                }
            }
        }
    }

    /**
     * Keeps the item so that, once queued after its callback is collected, bind can find the
     * KeyTargets to remove it from.
     */
    private static final class HandlerRef<T> extends WeakReference<T>
    {
        private final MediaItem key;

        public HandlerRef(final T referent, final MediaItem key, final ReferenceQueue<? super T> q) {
            super(referent, q);
            this.key = key;
        }
    }

    /**
     * getLoadType is read by bind, enqueue and dispatch; onResult can come more than once, first
     * from cache and then from loads, and onFailure only from notifyTargets.
     */
    public interface ImageCallback<R extends ImageRequest>
    {
        void onFailure();

        void onResult(final R p0, final ImageQuality p1);

        void onStart();

        ImageQuality getLoadType();
    }

    /**
     * Holds what is needed to open the stored file again, not decoded pixels.
     */
    public static final class GifResult extends ImageRequest
    {
        public final String key;
        public final ImageQuality type;
        public final MediaStorage imageSource;

        public GifResult(final String key, final ImageQuality type, final MediaStorage imageSource) {
            this.key = key;
            this.type = type;
            this.imageSource = imageSource;
        }
    }

    /**
     * drawable is not set in this class and starts out null.
     */
    public static final class BitmapImageRequest extends DrawableResult
    {
    	public final Bitmap bitmap;
        public BitmapDrawable drawable;

    	BitmapImageRequest(final Bitmap bitmap) {
    		this.bitmap = bitmap;
    	}
    }

    public static abstract class DrawableResult extends ImageRequest
    {
        private DrawableResult() {
        }
    }

    /**
     * The private constructor means only classes nested in ImageLoader can extend it.
     */
    public static class ImageRequest
    {
        private ImageRequest() {
        }
    }


}
