/*
 * Singleton form of MediaUploadReconciler. getInstance builds the shared instance with
 * double-checked locking on the class and fills all five collaborator fields from the application
 * context. reconcileUploads always wraps the superclass work in a Callable tagged "DAO" instead of
 * calling it directly.
 */
package ru.pelraro.woof.chat;

import android.content.Context;

import java.util.concurrent.Callable;

import ru.pelraro.woof.controller.snap.SnapDaoController;
import ru.pelraro.woof.controller.storage.SynchronizedDaoManager;
import ru.pelraro.woof.controller.transfer.UploadManager;

public final class AsyncMediaUploadReconciler extends MediaUploadReconciler {
    private Context context_;

    private AsyncMediaUploadReconciler(Context context) {
        org.androidannotations.api.a_2.Az();

        context_ = context;
    }

    private static AsyncMediaUploadReconciler instance;

    public boolean waitingForAfterInject_ = true;

    /**
     * The null check runs without the lock, so concurrent first calls may each reach the lock,
     * where the re-check lets only the first build an instance.
     */
    public static AsyncMediaUploadReconciler getInstance(Context context) {
        AsyncMediaUploadReconciler instance;
        if (AsyncMediaUploadReconciler.instance != null) {
            instance = AsyncMediaUploadReconciler.instance;
        } else {
            org.androidannotations.api.view.OnViewChangedNotifier txn_ = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier((org.androidannotations.api.view.OnViewChangedNotifier) null);
            synchronized (AsyncMediaUploadReconciler.class) {
                if (AsyncMediaUploadReconciler.instance != null) {
                    org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(txn_);
                    return AsyncMediaUploadReconciler.instance;
                }
                // Only the application context is kept, so the singleton holds no shorter-lived
                // context.
                instance = new AsyncMediaUploadReconciler(context.getApplicationContext());
                AsyncMediaUploadReconciler.instance = instance;
                // The five fields read by MediaUploadReconciler.reconcileUploads are assigned
                // here. The chat store uses the same ChatNotifier.getInstanceUninjected lookup as
                // AsyncChatDao.
                instance.uploadStore = UploadManager.createInstance(instance.context_);
                instance.messageSender = ChatManager.buildInstance(instance.context_);
                instance.uploadDao = SynchronizedDaoManager.getInstance(instance.context_);
                instance.chatManager = ChatNotifier.getInstanceUninjected(instance.context_);
                instance.snapDao = SnapDaoController.createInstance(instance.context_);
            }
            // Restores the notifier saved before the lock on the normal path, as the early return
            // inside the block does on its own path.
            org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(txn_);
            instance = AsyncMediaUploadReconciler.instance;
        }
        return instance;
    }

    /**
     * There is no current-thread check here, unlike AsyncChatDao.requestHistory. The super call
     * reaches MediaUploadReconciler's body, whereas calling reconcileUploads would recurse into
     * this override.
     */
    @Override
    public void reconcileUploads() {
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable() {
            @Override
            public Object call() {
                AsyncMediaUploadReconciler.super.reconcileUploads();
                return null;
            }
        }, "", 0, "", "DAO", true));
    }

}
