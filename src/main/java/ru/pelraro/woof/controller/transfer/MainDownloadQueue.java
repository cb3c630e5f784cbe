/*
 * Single PendingDownloadQueue for the process, wired by getInstance_ to the DownloadQueue event
 * source and to the CachedDownloadManager that schedules its messages.
 * FileDownloadController.afterInject_ finishes its collaborators and registers its connectivity
 * listener, then flips the waitingForAfterInject_ flag here.
 */
package ru.pelraro.woof.controller.transfer;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.chat.message.MediaMessage;
import ru.pelraro.woof.controller.network.DownloadQueue;

public final class MainDownloadQueue extends PendingDownloadQueue {

    private static MainDownloadQueue instance;
    /**
     * Package-visible so FileDownloadController can run this queue's setup once and mark it done.
     */
    boolean waitingForAfterInject_ = true;
    private Context context_;

    private MainDownloadQueue(Context context_) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context_;
    }

    public static MainDownloadQueue getInstance_(Context context) {
        MainDownloadQueue result;
        if (instance != null) {
            result = instance;
        } else {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            synchronized (MainDownloadQueue.class) {
                if (instance != null) {
                    OnViewChangedNotifier.replaceNotifier(previousNotifier);
                    return instance;
                }
                MainDownloadQueue bean = new MainDownloadQueue(context.getApplicationContext());
                // Set before CachedDownloadManager is fetched. A chain of getInstance_ calls that
                // comes back here on the same thread then gets this object.
                instance = bean;
                bean.eventSource = DownloadQueue.getInstance(bean.context_);
                bean.downloadManager = CachedDownloadManager.getInstance_(bean.context_);
            }
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            result = instance;
        }
        return result;
    }

    @Override
    public final void flush() {
        org.androidannotations.api.a_2.Az();
        super.flush();
    }

    @Override
    public final void enqueue(MediaMessage caller) {
        org.androidannotations.api.a_2.Az();
        super.enqueue(caller);
    }

    @Override
    public final void remove(MediaMessage message) {
        org.androidannotations.api.a_2.Az();
        super.remove(message);
    }
}
