/*
 * Provides the single ShareFileCache of the process. It is built on the first getInstance call
 * from the application context, with its strings read from resources and its media store, client
 * info and download manager looked up as singletons. ensureCacheDir hands the base method to a_2.a
 * as a Callable labelled SHORT_TASK. The other overrides call a_2.g and checkExecutor before
 * delegating to the base method.
 */
package ru.pelraro.woof.screen.send;

import android.content.Context;
import android.content.res.Resources;

import java.io.File;
import java.util.concurrent.Callable;

import life.o.R;

import ru.pelraro.woof.chat.ChatSender;
import ru.pelraro.woof.controller.client.AppClientInfo;
import ru.pelraro.woof.controller.transfer.CachedDownloadManager;
import ru.pelraro.woof.dao.MediaUploadInfo;
import ru.pelraro.woof.media2.MediaCache;
import ru.pelraro.woof.media2.MediaItem;

public final class ShortTaskShareFileCache extends ShareFileCache {

    /**
     * Written only inside the synchronized block, and read once without the lock as a fast path.
     */
    private static ShortTaskShareFileCache instance;
    public boolean waitingForAfterInject_ = true;
    private Context context_;

    private ShortTaskShareFileCache(Context context) {
        org.androidannotations.api.a_2.Az();
        context_ = context;
    }

    public static ShortTaskShareFileCache getInstance(Context context) {
        // Fast path: once the instance is built, it is returned without locking or touching the
        // notifier.
        if (instance != null) {
            return instance;
        }
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier;
        // The current notifier is swapped out for null while the instance is built, then put back
        // on both return paths below.
        previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier((org.androidannotations.api.view.OnViewChangedNotifier) null);
        synchronized (ShortTaskShareFileCache.class) {
            // Re-check under the lock, because another thread may have built the instance after
            // the first check.
            if (ShortTaskShareFileCache.instance != null) {
                org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
                return ShortTaskShareFileCache.instance;
            }
            // Keeping the application context means the singleton does not hold on to an activity
            // passed by the caller.
            instance = new ShortTaskShareFileCache(context.getApplicationContext());
            ShortTaskShareFileCache instance2 = instance;
            Resources resources_ = instance2.context_.getResources();
            instance2.clientName = resources_.getString(R.string.file_client_name);
            instance2.fileProviderAuthority = resources_.getString(R.string.file_provider_authorities);
            instance2.accountInfo = AppClientInfo.getInstance(instance2.context_);
            instance2.mediaStore = MediaCache.getInstance(instance2.context_);
            instance2.networkComponent = CachedDownloadManager.getInstance_(instance2.context_);
            // context is set last, from the same application context used for every lookup above.
            instance2.context = instance2.context_;
        }
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        return instance;
    }

    @Override
    public final void ensureCacheDir() {
        // The base ensureCacheDir, which creates the directory and then cleans it, is wrapped in a
        // Callable and given to a_2.a with the SHORT_TASK label instead of being run here.
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Object>() {
            @Override
            public final Object call() {
                ShortTaskShareFileCache.super.ensureCacheDir();
                return null;
            }
        }, "", 0, "", "SHORT_TASK", true));
    }

    @Override
    public final File getOrDownloadFile(String str, String str2) {
        // Each of these overrides calls a_2.g with SHORT_TASK and then checkExecutor, and only
        // after that runs the base method unchanged.
        org.androidannotations.api.a_2.g("SHORT_TASK");
        org.androidannotations.api.a_2.checkExecutor();
        return super.getOrDownloadFile(str, str2);
    }

    @Override
    public final void shareMedia(MediaItem<?> mediaItem, ShareFileListener shareFileListener) {
        // The base shareMedia calls getOrDownloadFile, which resolves to the override above, so
        // the same calls run again there.
        org.androidannotations.api.a_2.g("SHORT_TASK");
        org.androidannotations.api.a_2.checkExecutor();
        super.shareMedia(mediaItem, shareFileListener);
    }

    @Override
    public final boolean transcodeFile(String str, String str2, MediaUploadInfo mediaUploadInfo) {
        org.androidannotations.api.a_2.g("SHORT_TASK");
        org.androidannotations.api.a_2.checkExecutor();
        return super.transcodeFile(str, str2, mediaUploadInfo);
    }

    @Override
    public final void shareUpload(ChatSender.PendingMedia media, ShareFileListener shareFileListener) {
        // The base shareUpload calls transcodeFile, which resolves to its override, so the same
        // calls run again before transcoding.
        org.androidannotations.api.a_2.g("SHORT_TASK");
        org.androidannotations.api.a_2.checkExecutor();
        super.shareUpload(media, shareFileListener);
    }

    @Override
    public final void cleanOldFiles() {
        // Unlike the other overrides, a_2.g is called here without the SHORT_TASK label.
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor();
        super.cleanOldFiles();
    }

}
