/*
 * Builds one shared link-preview loader from the application context, injects the dependencies
 * that `UrlSnipLoaderBase` reads, and wraps the base entry points. The two snip loads run the same
 * two `a_2` calls before delegating. `saveMessage` either saves at once or hands the save, tagged
 * "DAO", to `a_2.a` inside a `Callable`, depending on `a_2.ai`.
 */
package ru.pelraro.woof.loader;

import android.content.Context;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.chat.message.ChatPhotoMessage;
import ru.pelraro.woof.controller.storage.SynchronizedDaoManager;
import ru.pelraro.woof.controller.network.MaskStatsTracker;
import ru.pelraro.woof.controller.profile.SingletonProfileRequestSigner;
import ru.pelraro.woof.media2.MediaCache;

/**
 * Loads URL snippet previews.
 */
public final class UrlSnipLoader extends UrlSnipLoaderBase {
    boolean waitingForAfterInject_ = true;

    /**
     * Application context from `getInstance`, used to build every injected dependency.
     */
    private Context context_;

    @Override
    public final void loadTinySnip(ChatPhotoMessage message) throws IOException {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor();
        super.loadTinySnip(message);
    }

    @Override
    public final void loadMaxSnip(ChatPhotoMessage message) throws IOException {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor();
        super.loadMaxSnip(message);
    }

    @Override
    public final void saveMessage(final ChatPhotoMessage message) {
        // When `a_2.ai("", "DAO")` returns true the base save runs on the calling thread.
        // Otherwise the save is wrapped in a `Callable` and passed to `a_2.a` inside a `b_2` that
        // also carries "DAO", so it may finish after this method returns.
        if (org.androidannotations.api.a_2.ai("", "DAO")) {
            super.saveMessage(message);
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable() {
                @Override
                public final Object call() {
                    // The qualified `super` calls the base save; plain `saveMessage` would
                    // re-enter this override and repeat the check.
                    UrlSnipLoader.super.saveMessage(message);
                    return null;
                }
            }, "", 0, "", "DAO", true));
        }
    }

    /**
     * Assigned once, inside the class lock in `getInstance`.
     */
    private static UrlSnipLoader instance;

    /**
     * Checks `instance` without the lock, then again under the class lock, so only one thread
     * builds the loader. The notifier is replaced with null beforehand and restored on both the
     * early return and the normal path.
     */
    public static UrlSnipLoader getInstance(Context context) {
        UrlSnipLoader result;
        if (instance != null) {
            result = instance;
        } else {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier((OnViewChangedNotifier) null);
            synchronized (UrlSnipLoader.class) {
                if (instance != null) {
                    OnViewChangedNotifier.replaceNotifier(previousNotifier);
                    return instance;
                }
                // Built from the application context so the singleton holds no shorter-lived
                // context; dependencies are assigned while the lock is still held.
                UrlSnipLoader loader = new UrlSnipLoader(context.getApplicationContext());
                instance = loader;
                loader.storage = MediaCache.getInstance(loader.context_);
                loader.profileProvider = SingletonProfileRequestSigner.getInstance(loader.context_);
                loader.httpClient = MaskStatsTracker.getInstance(loader.context_);
                loader.dataStore = ImageLoaders.createInstance(loader.context_);
                loader.chatHandler = SynchronizedDaoManager.getInstance(loader.context_);
                loader.context = loader.context_;
            }
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            result = instance;
        }
        return result;
    }

    /**
     * Private, so instances come only from `getInstance`.
     */
    private UrlSnipLoader(Context context_){
        org.androidannotations.api.a_2.Az();
        this.context_ = context_;
    }

}
