/*
 * Lazily creates one ProfileLoader from the application context and fills the dependency fields it
 * inherits from LoaderDependencies with their singletons. It has no afterInject_ of its own. Its
 * flag is read and cleared by ThumbnailLoader2.afterInject_, which initialises the three
 * dependencies.
 */
package ru.pelraro.woof.loader;

import android.content.Context;

import ru.pelraro.woof.MediaMessageUpdaterImpl;
import ru.pelraro.woof.controller.network.MaskStatsTracker;
import ru.pelraro.woof.controller.profile.SingletonProfileRequestSigner;

public final class ProfileLoader extends LoaderDependencies {
    private static ProfileLoader instance;
    /**
     * Package-visible so ThumbnailLoader2 can clear it; it starts true so the first cascade
     * initialises this loader's dependencies exactly once.
     */
    boolean waitingForAfterInject_ = true;
    private Context context_;

    private ProfileLoader(Context context_) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context_;
    }

    public static ProfileLoader getInstance(Context context) {
        ProfileLoader result;
        if (instance != null) {
            result = instance;
        } else {
            // The notifier is set to null during construction and restored on both the early
            // return and the normal path.
            org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier((org.androidannotations.api.view.OnViewChangedNotifier) null);
            synchronized (ProfileLoader.class) {
                if (instance != null) {
                    org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
                    return instance;
                }
                ProfileLoader profileLoader = new ProfileLoader(context.getApplicationContext());
                instance = profileLoader;
                profileLoader.session = MediaMessageUpdaterImpl.getInstance(profileLoader.context_);
                profileLoader.profileCache = SingletonProfileRequestSigner.getInstance(profileLoader.context_);
                profileLoader.settings = MaskStatsTracker.getInstance(profileLoader.context_);
                // context receives the same application context that is kept in context_.
                profileLoader.context = profileLoader.context_;
            }
            org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
            result = instance;
        }
        return result;
    }
}
