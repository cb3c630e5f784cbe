/*
 * Keeps one DownloadManager for the process and routes every download request onto the main
 * thread. getInstance_ creates the instance and wires in the upload store, FileDownloadController
 * and client provider without finishing their setup. afterInject_ must then run once to finish
 * those collaborators and to register the event broadcaster with the controller.
 */
package ru.pelraro.woof.controller.transfer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.chat.message.MediaMessage;
import ru.pelraro.woof.controller.network.MaskStatsTracker;

public final class CachedDownloadManager extends DownloadManager {

    /**
     * Read outside the lock in getInstance_, hence volatile.
     */
    private static volatile CachedDownloadManager instance;
    private boolean waitingForAfterInject_ = true;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context_;

    private CachedDownloadManager(Context context_) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context_;
    }

    public static CachedDownloadManager getInstance_(Context context) {
        CachedDownloadManager result;
        if (instance != null) {
            result = instance;
        } else {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            synchronized (CachedDownloadManager.class) {
                if (instance == null) {
                    CachedDownloadManager bean = new CachedDownloadManager(context.getApplicationContext());
                    // Assigned before the collaborators are built.
                    // FileDownloadController.getInstance_ calls back into this method on the same
                    // thread, finds instance set, and gets this partly wired object instead of
                    // recursing.
                    instance = bean;
                    bean.downloadStore = UploadManager.createInstance(bean.context_);
                    bean.taskRunner = FileDownloadController.getInstance_(bean.context_);
                    bean.httpClientProvider = MaskStatsTracker.createWithoutAfterInject(bean.context_);
                }
            }
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            result = instance;
        }
        return result;
    }

    public final void afterInject_() {
        // Cleared before the collaborators run theirs. When FileDownloadController.afterInject_
        // calls back here, the flag is already false and the cycle ends.
        if (waitingForAfterInject_) {
            waitingForAfterInject_ = false;
            ((UploadManager) downloadStore).afterInject_();
            ((FileDownloadController) taskRunner).afterInject_();
            ((MaskStatsTracker) httpClientProvider).afterInject_();
            taskRunner.addListener(downloadEvents.getProxy());
        }
    }


    @Override
    public final void scheduleDownload(MediaMessage message) {

        // Off the main thread, the request is posted to mainHandler and this method returns before
        // it is handled. This way the plain HashMap activeTasks is changed only on the main
        // thread.
        if(Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.scheduleDownload(message);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    CachedDownloadManager.super.scheduleDownload(message);
                }
            });
        }

    }

    @Override
    public final boolean isInProgress(MediaMessage message) {
        org.androidannotations.api.a_2.Az();
        return super.isInProgress(message);
    }
}
