/*
 * Creates the single VerificationManager for the process and fills it: application key and name
 * from string resources, the profile store, and the context. getInstance builds it lazily under a
 * class lock. getInstanceAsync also runs afterInject_, either on the calling thread or inside a
 * Callable given to f.e, depending on Ay. afterInject_ runs the profile store's own afterInject_
 * at most once per instance.
 */
package ru.pelraro.woof.controller.registration;

import org.androidannotations.api.view.OnViewChangedNotifier;

import android.content.Context;
import android.content.res.Resources;

import java.util.concurrent.Callable;

import life.o.R;

import ru.pelraro.woof.controller.profile.SingletonProfileStore;

public final class ResourceVerificationManager extends VerificationManager {
    private static ResourceVerificationManager instance;
    private boolean waitingForAfterInject_ = true;
    private Context appContext;

    private ResourceVerificationManager(Context context) {
        org.androidannotations.api.a_2.Az();
        this.appContext = context;
    }

    public static ResourceVerificationManager getInstanceAsync(final Context context) {
        ResourceVerificationManager result;
        // If Ay returns true, the instance is built and finished on the calling thread. Otherwise
        // an instance that already exists is returned as it is, without afterInject_, and only a
        // first build is handed to f.e.
        if (org.androidannotations.api.a_2.Ay()) {
            result = getInstance(context);
            result.afterInject_();
        } else {
            synchronized (ResourceVerificationManager.class) {
                if (instance != null) {
                    return instance;
                }
            }

            result = (ResourceVerificationManager) org.androidannotations.api.f.e(new Callable() {
                @Override
                public final Object call() {
                    ResourceVerificationManager manager = getInstance(context);
                    manager.afterInject_();
                    return manager;
                }
            });
        }

        return result;
    }

    public static ResourceVerificationManager getInstance(Context context) {
        ResourceVerificationManager result;
        // The null check happens outside the lock, so concurrent first calls can each reach the
        // lock, where the re-check lets only the first create an instance.
        if (ResourceVerificationManager.instance != null) {
            result = instance;
        } else {
            OnViewChangedNotifier scope = OnViewChangedNotifier.replaceNotifier(null);
            synchronized (ResourceVerificationManager.class) {
                if (instance != null) {
                    OnViewChangedNotifier.replaceNotifier(scope);
                    return instance;
                }
                // Keeps the application context, so the singleton does not hold a shorter-lived
                // context.
                ResourceVerificationManager manager = new ResourceVerificationManager(context.getApplicationContext());
                instance = manager;
                Resources resources = manager.appContext.getResources();
                manager.applicationKey = resources.getString(R.string.libverify_application_key);
                manager.applicationName = resources.getString(R.string.libverify_application_name);
                manager.profileManager = SingletonProfileStore.createInstance(manager.appContext);
                // Sets the base class's public context, which ensureVerifier, getLocalizedName and
                // the SMS template lookup read.
                manager.context = manager.appContext;
            }

            OnViewChangedNotifier.replaceNotifier(scope);
            result = instance;
        }

        return result;
    }

    public final void afterInject_() {
        // The flag makes repeat calls do nothing. The cast relies on the store coming from
        // SingletonProfileStore.createInstance, as getInstance sets it.
        if (this.waitingForAfterInject_) {
            this.waitingForAfterInject_ = false;
            ((SingletonProfileStore) this.profileManager).afterInject_();
        }
    }
}
