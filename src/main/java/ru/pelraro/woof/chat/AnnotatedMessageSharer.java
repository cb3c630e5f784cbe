/*
 * Keeps one process-wide ChatSender built on the application context. createInstance creates it
 * once under the class lock and fills its six collaborators from their own factories. afterInject_
 * then finishes those collaborators' setup, including the sharing cache's directory, and does this
 * only on its first call. share is overridden to run the inherited share inside a Callable given
 * to a_2.a under the "SHORT_TASK" label.
 */
package ru.pelraro.woof.chat;

import android.content.Context;

import java.io.File;
import java.util.concurrent.Callable;

import org.androidannotations.api.a_2;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.f;

import ru.pelraro.woof.controller.client.AppClientInfo;
import ru.pelraro.woof.controller.transfer.CachedDownloadManager;
import ru.pelraro.woof.controller.transfer.UploadManager;
import ru.pelraro.woof.chat.message.ChatMessageStore;
import ru.pelraro.woof.editor.MediaUploadManagerSingleton;
import ru.pelraro.woof.media2.MediaCache;
import ru.pelraro.woof.screen.send.ShortTaskShareFileCache;
import ru.pelraro.woof.util.DeviceUtils;
import ru.pelraro.woof.util.IoUtils;

public final class AnnotatedMessageSharer extends ChatSender {
    /**
     * Shared by all callers and written only inside the synchronized block in createInstance.
     */
    private static AnnotatedMessageSharer instance;
    /**
     * Starts true and is cleared by the first afterInject_, so later calls skip the collaborator
     * setup.
     */
    private boolean waitingForAfterInject_ = true;
    private Context context_;

    public static AnnotatedMessageSharer getInstance(final Context context) {
        AnnotatedMessageSharer messageSharer$_;
        if (a_2.Ay()) {
            messageSharer$_ = createInstance(context);
            messageSharer$_.afterInject_();
        } else {
            Object obj;
            Object obj2 = AnnotatedMessageSharer.class;
            synchronized (obj2) {
                obj = instance;
            }
            // Once the instance exists it is returned as is, without running afterInject_ again.
            if (obj != null) {
                return instance;
            }
            messageSharer$_ = f.e(new Callable<AnnotatedMessageSharer>() {
                @Override
                public final AnnotatedMessageSharer call() {
                    AnnotatedMessageSharer instance = createInstance(context);
                    instance.afterInject_();
                    return instance;
                }
            });
        }
        return messageSharer$_;
    }

    private AnnotatedMessageSharer(Context context) {
        a_2.Az();
        this.context_ = context;
    }

    public static AnnotatedMessageSharer createInstance(Context context) {
        // Unlocked fast path; the check is repeated under the lock because another thread may
        // create the instance in between.
        if (instance != null) {
            return instance;
        }
        // The notifier returned by replaceNotifier(null) is put back on both exit paths, so the
        // collaborators are created with no notifier set and the caller's notifier survives.
        OnViewChangedNotifier build = OnViewChangedNotifier.replaceNotifier((OnViewChangedNotifier) null);
        synchronized (AnnotatedMessageSharer.class) {
            if (AnnotatedMessageSharer.instance != null) {
                OnViewChangedNotifier.replaceNotifier(build);
                return AnnotatedMessageSharer.instance;
            }
            // Only the application context is stored, so the singleton never keeps an Activity
            // passed in; every collaborator below gets that same context.
            instance = new AnnotatedMessageSharer(context.getApplicationContext());
            instance.chatController = AppClientInfo.getInstance(instance.context_);
            instance.sharingController = ShortTaskShareFileCache.getInstance(instance.context_);
            instance.editor = MediaUploadManagerSingleton.createInstance(instance.context_);
            instance.sender = UploadManager.createInstance(instance.context_);
            instance.messageSender = ChatManager.buildInstance(instance.context_);
            instance.messageBuilder = ChatMessageStore.createInstance(instance.context_);
        }
        OnViewChangedNotifier.replaceNotifier(build);
        return instance;
    }

    public final void afterInject_() {
        if (this.waitingForAfterInject_) {
            this.waitingForAfterInject_ = false;
            ((AppClientInfo) this.chatController).afterInject_();
            // The sharing cache finishes its own injection only once
            ShortTaskShareFileCache shareFileCache = (ShortTaskShareFileCache) this.sharingController;
            if (shareFileCache.waitingForAfterInject_) {
                shareFileCache.waitingForAfterInject_ = false;
                ((AppClientInfo) shareFileCache.accountInfo).afterInject_();
                ((MediaCache) shareFileCache.mediaStore).afterInject_();
                ((CachedDownloadManager) shareFileCache.networkComponent).afterInject_();
                // On Nougat and later the cache goes under "sharing" in the app's files dir; older
                // releases use a "/O.life/sharing/" folder under IoUtils.getStorageDir.
                shareFileCache.cacheDir = DeviceUtils.isAtLeastNougat()
                        ? new File(shareFileCache.context.getFilesDir(), "/sharing/")
                        : new File(IoUtils.getStorageDir(shareFileCache.context), "/O.life/sharing/");
                shareFileCache.ensureCacheDir();
            }
            ((MediaUploadManagerSingleton) this.editor).afterInject_();
            ((UploadManager) this.sender).afterInject_();
            ((ChatManager) this.messageSender).afterInject_();
            ((ChatMessageStore) this.messageBuilder).afterInject_();
        }
    }

    @Override
    public final void share(final ShareItem shareItem, final SharingCallback sharingCallback) {
        a_2.a(new a_2.b_2(new Callable<AnnotatedMessageSharer>() {
            @Override
            public final AnnotatedMessageSharer call() {
                // The Callable returns null; only the side effects of the inherited share matter.
                AnnotatedMessageSharer.super.share(shareItem, sharingCallback);
                return null;
            }
        }, "", 0, "SHORT_TASK", "", true));
    }
}
