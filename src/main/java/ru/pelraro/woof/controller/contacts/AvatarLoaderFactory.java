package ru.pelraro.woof.controller.contacts;

import android.content.Context;

import java.util.concurrent.Callable;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Singleton AvatarLoader bound to the application context.
 */
public final class AvatarLoaderFactory extends AvatarLoader
{
    private static AvatarLoaderFactory instance;
    private boolean waitingForAfterInject_;
    private Context context_;

    /**
     * Java requires super first, so the base class sets up its Glide state before this class's
     * fields are assigned.
     */
    private AvatarLoaderFactory(final Context context_) {
        super(context_);
        this.waitingForAfterInject_ = true;
        org.androidannotations.api.a_2.Az();
        this.context_ = context_;
    }

    /**
     * Same creation path as the other singletons here: build and finish directly when a_2.Ay() is
     * true, otherwise return the cached instance or create through f.e.
     */
    public static AvatarLoaderFactory getInstance_(final Context context) {
        if (org.androidannotations.api.a_2.Ay()) {
            final AvatarLoaderFactory avatarLoaderFactory_ = createInstance_(context);
            avatarLoaderFactory_.afterInject_();
            return avatarLoaderFactory_;
        }
        synchronized (AvatarLoaderFactory.class) {
            if (AvatarLoaderFactory.instance != null) {
                return AvatarLoaderFactory.instance;
            }
        }
        return org.androidannotations.api.f.e(new Callable<AvatarLoaderFactory>() {
            @Override
            public AvatarLoaderFactory call() {
                final AvatarLoaderFactory avatarLoaderFactory_ = AvatarLoaderFactory.createInstance_(context);
                avatarLoaderFactory_.afterInject_();
                return avatarLoaderFactory_;
            }
        });
    }

    /**
     * Returns the stored instance without locking. There are no dependencies to inject, so
     * construction is the whole setup.
     */
    public static AvatarLoaderFactory createInstance_(final Context context) {
        if (AvatarLoaderFactory.instance != null) {
            return AvatarLoaderFactory.instance;
        }
        final OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(null);
        synchronized (AvatarLoaderFactory.class) {
            if (AvatarLoaderFactory.instance != null) {
                OnViewChangedNotifier.replaceNotifier(previous);
                return AvatarLoaderFactory.instance;
            }
            AvatarLoaderFactory.instance = new AvatarLoaderFactory(context.getApplicationContext());
        }
        OnViewChangedNotifier.replaceNotifier(previous);
        return AvatarLoaderFactory.instance;
    }

    /**
     * Nothing else to initialize. This only clears the flag so repeated calls stay no-ops.
     */
    public void afterInject_() {
        if (this.waitingForAfterInject_) {
            this.waitingForAfterInject_ = false;
        }
    }
}
