/*
 * Application-wide RecentsManager that wires its collaborators and decides which thread each step
 * runs on. createInstance builds the single instance under a class lock and assigns the
 * downloaders, caches, recents source, message fetcher and history service. afterInject_ then
 * finishes these collaborators once and subscribes, so that recents invalidation and chat history
 * changes both call schedulePrefetch. prefetchLoop wraps the superclass loop in a Callable
 * submitted with the key "RecentPrefetcher", while restartPrefetch and done run on the main
 * thread.
 */
package ru.pelraro.woof.controller.recents;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.adapter.ChatAdapterListener;
import ru.pelraro.woof.chat.ChatHistoryManager;
import ru.pelraro.woof.chat.ChatHistoryService;
import ru.pelraro.woof.controller.cache.VideoCacheInstance;
import ru.pelraro.woof.controller.proto.ChatListener;
import ru.pelraro.woof.controller.transfer.FileDownloadController;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.loader.ThumbnailLoader2;
import ru.pelraro.woof.media2.MediaCache;
import ru.pelraro.woof.util.ContactsProvider;

public final class SingletonRecentPrefetcher extends RecentsManager {
    private static SingletonRecentPrefetcher instance;
    /**
     * Lets afterInject_ do its wiring only once, even though the first getInstance branch calls it
     * on every invocation.
     */
    private boolean waitingForAfterInject_ = true;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context_;

    private SingletonRecentPrefetcher(final Context context) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context;
    }

    public static SingletonRecentPrefetcher getInstance(final Context context) {
        SingletonRecentPrefetcher result;
        // On one branch, the instance is built or returned and then finished on the calling
        // thread. On the other, an existing instance is returned at once; otherwise it is built
        // and finished inside a Callable passed to f.e, and that result is returned.
        if (org.androidannotations.api.a_2.Ay()) {
            result = createInstance(context);
            result.afterInject_();
        } else {
            // The lock only guards this read; creation happens later under createInstance's own
            // double check, so two callers racing here still get one instance.
            synchronized (SingletonRecentPrefetcher.class) {
                if (instance != null) {
                    return instance;
                }
            }
            result = org.androidannotations.api.f.e(new Callable<SingletonRecentPrefetcher>() {
                @Override
                public SingletonRecentPrefetcher call() {
                    return initialize();
                }

                private SingletonRecentPrefetcher initialize() {
                    final SingletonRecentPrefetcher prefetcher = SingletonRecentPrefetcher.createInstance(context);
                    prefetcher.afterInject_();
                    return prefetcher;
                }
            });
        }
        return result;
    }

    /**
     * Returns the instance with its fields set but without running afterInject_, so callers of
     * this method alone get no listeners and unfinished collaborators.
     */
    public static SingletonRecentPrefetcher createInstance(final Context context) {
        final SingletonRecentPrefetcher result;
        if (instance != null) {
            result = instance;
        } else {
            // As in RecentsManager2, a null notifier is installed during wiring, and every return
            // path restores the previous one.
            final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            synchronized (SingletonRecentPrefetcher.class) {
                if (instance != null) {
                    OnViewChangedNotifier.replaceNotifier(previousNotifier);
                    return instance;
                }
                final SingletonRecentPrefetcher prefetcher = new SingletonRecentPrefetcher(context.getApplicationContext());
                // Assigned before the fields, so a getInstance or createInstance call that
                // re-enters on this thread returns this object instead of building a second one.
                instance = prefetcher;
                prefetcher.thumbnailLoader = FileDownloadController.getInstance_(prefetcher.context_);
                prefetcher.videoDownloader = VideoCacheInstance.getInstance(prefetcher.context_);
                prefetcher.recentsSource = RecentsController2.getInstance(prefetcher.context_);
                prefetcher.mediaDownloader = ThumbnailLoader2.getInstance(prefetcher.context_);
                prefetcher.mediaCache = MediaCache.createInstance(prefetcher.context_);
                prefetcher.messageFetcher = ContactsProvider.getInstance(prefetcher.context_);
                prefetcher.chatService = ChatHistoryService.getInstance(prefetcher.context_);
            }
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            result = instance;
        }
        return result;
    }

    public final void afterInject_() {
        // The flag is cleared first, so a nested call during the wiring returns at once instead of
        // subscribing twice.
        if (waitingForAfterInject_) {
            waitingForAfterInject_ = false;
            ((FileDownloadController) thumbnailLoader).afterInject_();
            ((VideoCacheInstance) videoDownloader).afterInject_();
            ((RecentsController2) recentsSource).afterInject_();
            ((ThumbnailLoader2) mediaDownloader).afterInject_();
            mediaCache.afterInject_();
            ((ContactsProvider) messageFetcher).afterInject_();
            ((ChatHistoryService) chatService).afterInject_();
            // Subscriptions come after every collaborator is finished, because a callback triggers
            // schedulePrefetch, which uses recentsSource right away and chatService in the loop.
            recentsSource.subscribe(new ChatAdapterListener<UiRecent>() {
                @Override
                public void onInvalidated() {
                    schedulePrefetch();
                }
            });
            chatService.addListener(new ChatHistoryManager.HistoryListener() {
                @Override
                public void onHistoryChanged(final UiContact contact, final ChatListener listener) {
                    schedulePrefetch();
                }
            });
        }
    }

    @Override
    public final void restartPrefetch() {
        // A download finishes on the thread running the loop, so the next step is posted to the
        // main thread instead of run inline; this keeps the busy and pending changes made after
        // each step on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.restartPrefetch();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    SingletonRecentPrefetcher.super.restartPrefetch();
                }
            });
        }
    }

    @Override
    public final void done() {
        // Like restartPrefetch: the end of a pass is moved to the main thread before the flags are
        // changed.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.done();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    SingletonRecentPrefetcher.super.done();
                }
            });
        }
    }

    @Override
    public final void prefetchLoop() {
        // The superclass loop, which blocks on downloads, runs inside this submitted Callable.
        // When restartPrefetch reruns the loop without a pending request, the call comes back
        // here, so each restart becomes a new submission rather than a nested call.
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable() {
            @Override
            public Object call() {
                SingletonRecentPrefetcher.super.prefetchLoop();
                return null;
            }
        }, "", 0, "RecentPrefetcher", "", true));
    }

    @Override
    public final void schedulePrefetch() {
        org.androidannotations.api.a_2.Az();
        super.schedulePrefetch();
    }

}
