/*
 * Bridges download callbacks to the main thread: each progress, state, mime and completion report
 * is replayed on the Android main thread before DownloadController's handler sees it. getInstance_
 * builds the single instance and wires it to CachedDownloadManager, MainDownloadQueue, the
 * thumbnail and media caches, client info and two string resources. afterInject_ must run once
 * afterwards to finish those collaborators, including the queue's setup and its connectivity
 * listener. A report made on the main thread runs inline; one from another thread is posted to
 * mainHandler.
 */
package ru.pelraro.woof.controller.transfer;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import org.androidannotations.api.view.OnViewChangedNotifier;

import java.io.File;

import life.o.R;

import ru.pelraro.woof.chat.message.MediaMessage;
import ru.pelraro.woof.controller.client.AppClientInfo;
import ru.pelraro.woof.controller.network.DownloadQueue;
import ru.pelraro.woof.controller.network.EventSource;
import ru.pelraro.woof.media2.MediaCache;
import ru.pelraro.woof.media2.ThumbnailCache;

public final class FileDownloadController extends DownloadController {

    private static FileDownloadController instance;
    private boolean waitingForAfterInject_ = true;
    /**
     * Bound to the main looper; runnables posted here run in the order they were posted.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context_;

    private FileDownloadController(Context context_) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context_;
    }

    /**
     * The null check runs outside the lock, so two threads arriving together can each reach the
     * lock, where the re-check lets only the first build an instance.
     */
    public static FileDownloadController getInstance_(Context context) {
        FileDownloadController result;
        if (instance != null) {
            result = instance;
        } else {
            // The notifier stays null while the object graph is built, and it is restored on both
            // exits, the early return and the normal path.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            synchronized (FileDownloadController.class) {
                if (instance != null) {
                    OnViewChangedNotifier.replaceNotifier(previousNotifier);
                    return instance;
                }
                FileDownloadController bean = new FileDownloadController(context.getApplicationContext());
                // Set before the collaborators are fetched. CachedDownloadManager.getInstance_ and
                // MainDownloadQueue.getInstance_ can lead back here on the same thread, and the
                // first null check then returns this object.
                instance = bean;
                Resources resources = bean.context_.getResources();
                // Both values come from string resources. sessionId reads the same
                // file_client_name resource that FileUploadService reads into clientName.
                bean.downloadDir = resources.getString(R.string.files_download_url);
                bean.sessionId = resources.getString(R.string.file_client_name);
                bean.controller = CachedDownloadManager.getInstance_(bean.context_);
                bean.storage = ThumbnailCache.getInstance(bean.context_);
                bean.clientInfo = AppClientInfo.getInstance(bean.context_);
                bean.chatController = MainDownloadQueue.getInstance_(bean.context_);
                bean.fileStorage = MediaCache.getInstance_(bean.context_);
                // context and context_ end up holding the same application context.
                bean.context = bean.context_;
            }
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            result = instance;
        }
        return result;
    }

    public final void afterInject_() {
        if (waitingForAfterInject_) {
            // Cleared first, so the nested call from CachedDownloadManager.afterInject_ back into
            // this method returns at once.
            waitingForAfterInject_ = false;
            ((CachedDownloadManager) controller).afterInject_();
            ((ThumbnailCache) storage).afterInject_();
            ((AppClientInfo) clientInfo).afterInject_();
            final MainDownloadQueue queue = (MainDownloadQueue) this.chatController;
            // Finishes the queue's collaborators here, guarded by the queue's own flag so this
            // happens once.
            if (queue.waitingForAfterInject_) {
                queue.waitingForAfterInject_ = false;
                ((DownloadQueue) queue.eventSource).afterInject_();
                ((CachedDownloadManager) queue.downloadManager).afterInject_();
                // flush pending downloads as soon as the event source is ready
                queue.eventSource.addListener(new EventSource.EventSourceListener() {
                    @Override
                    public final void onConnectivityChanged(boolean ready) {
                        // A false report is ignored; pending messages wait for the next ready
                        // report or the queue's one-minute timer.
                        if (ready) {
                            queue.flush();
                        }
                    }
                });
            }
            ((MediaCache) fileStorage).afterInject_();
        }
    }

    @Override
    public final void notifyProgress(MediaMessage message, int progress) {
        // Example: a worker thread reporting 40 and then 60 posts two runnables, and the main
        // looper runs them in that order, so the superclass sees 40 before 60.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyProgress(message, progress);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    FileDownloadController.super.notifyProgress(message, progress);
                }
            });
        }
    }

    @Override
    public final void notifyAdded(MediaMessage message) {
        // The posted runnable captures the message reference, so the superclass later gets the
        // same object that was passed now.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyAdded(message);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    FileDownloadController.super.notifyAdded(message);
                }
            });
        }
    }

    @Override
    public final void notifyChanged(MediaMessage message) {
        // notifyChanged, notifyRemoved and notifyUpdated share this routing; only the superclass
        // method differs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyChanged(message);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    FileDownloadController.super.notifyChanged(message);
                }
            });
        }
    }

    @Override
    public final void notifyRemoved(MediaMessage message) {
        // Only posted calls are queued. A removal posted from a worker thread can therefore land
        // after a later call made inline on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyRemoved(message);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    FileDownloadController.super.notifyRemoved(message);
                }
            });
        }
    }

    @Override
    public final void notifyUpdated(MediaMessage message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyUpdated(message);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    FileDownloadController.super.notifyUpdated(message);
                }
            });
        }
    }

    @Override
    public final void onDownloadFailed(MediaMessage message) {
        // Posted even when already on the main thread, so the superclass handler always runs on a
        // later looper turn and never inside this call.
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                FileDownloadController.super.onDownloadFailed(message);
            }
        });
    }

    @Override
    public final void notifyInProgress(MediaMessage message, boolean inProgress) {
        // true and false reports from one worker thread keep their order, because each goes
        // through the same queue.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyInProgress(message, inProgress);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    FileDownloadController.super.notifyInProgress(message, inProgress);
                }
            });
        }
    }

    @Override
    public final void onSizeDetected(MediaMessage message, long size) {
        // size is a primitive, so its value at call time is what the runnable delivers.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onSizeDetected(message, size);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    FileDownloadController.super.onSizeDetected(message, size);
                }
            });
        }
    }

    @Override
    public final void onMimeDetected(MediaMessage message, String mime) {
        // mime is passed through unchanged, null included.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onMimeDetected(message, mime);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    FileDownloadController.super.onMimeDetected(message, mime);
                }
            });
        }
    }

    @Override
    public final void onMimeChanged(MediaMessage message, String mime) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onMimeChanged(message, mime);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    FileDownloadController.super.onMimeChanged(message, mime);
                }
            });
        }
    }

    @Override
    public final void onSaveFailed(MediaMessage message) {
        // On the main thread, a save failure reaches the superclass before this method returns.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onSaveFailed(message);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    FileDownloadController.super.onSaveFailed(message);
                }
            });
        }
    }

    @Override
    public final void onDownloadCancelled(MediaMessage message) {
        // Moved onto the main thread like the other callbacks: the download thread reports it, and
        // the pending queue is only touched on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onDownloadCancelled(message);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    FileDownloadController.super.onDownloadCancelled(message);
                }
            });
        }
    }

    @Override
    public final void onDownloaded(MediaMessage message) {
        // On a worker thread, completion is only queued here, so code after this call must not
        // expect the superclass to have handled it yet.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onDownloaded(message);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    FileDownloadController.super.onDownloaded(message);
                }
            });
        }
    }

    @Override
    public final void saveToGallery(MediaMessage message, File file, String fileName) {
        // Unlike the callbacks above, this stays on the caller's thread and reaches the superclass
        // after the two a_2 calls.
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor();
        super.saveToGallery(message, file, fileName);
    }
}
