/*
 * Provides the HttpClientProvider singleton, supplying AppClientInfo as its User-Agent source and
 * the application context. createWithoutAfterInject builds and wires the instance, and
 * afterInject_ then runs AppClientInfo's own post-injection setup once. getInstance combines the
 * two: after an initial check it either does both directly, returns an existing instance, or hands
 * a Callable doing both to a helper and returns its result.
 */
package ru.pelraro.woof.controller.network;

import android.content.Context;

import java.util.concurrent.Callable;

import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.controller.client.AppClientInfo;

public final class MaskStatsTracker extends HttpClientProvider {
    private static MaskStatsTracker instance;
    private boolean waitingForAfterInject_ = true;
    private Context context_;

    private MaskStatsTracker(Context context) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context;
    }

    public static MaskStatsTracker getInstance(final Context context) {
        if (org.androidannotations.api.a_2.Ay()) {
            // On this branch the instance is created and initialised in the calling thread.
            MaskStatsTracker maskStatsTracker = createWithoutAfterInject(context);
            maskStatsTracker.afterInject_();
            return maskStatsTracker;
        }
        synchronized (MaskStatsTracker.class) {
            // An instance that already exists is returned without calling afterInject_ again.
            if (instance != null) {
                return instance;
            }
        }
        return org.androidannotations.api.f.e(new Callable<MaskStatsTracker>() {
            @Override
            public final MaskStatsTracker call() {
                MaskStatsTracker maskStatsTracker = MaskStatsTracker.createWithoutAfterInject(context);
                maskStatsTracker.afterInject_();
                return maskStatsTracker;
            }
        });
    }

    public static MaskStatsTracker createWithoutAfterInject(Context context) {
        if (instance != null) {
            return instance;
        }
        // The notifier is cleared for the duration of construction and restored on both return
        // paths.
        OnViewChangedNotifier originalSingletonScope = OnViewChangedNotifier.replaceNotifier((OnViewChangedNotifier) null);
        synchronized (MaskStatsTracker.class) {
            // Double-checked: this second test inside the lock keeps two racing callers from
            // building two instances.
            if (MaskStatsTracker.instance != null) {
                OnViewChangedNotifier.replaceNotifier(originalSingletonScope);
                return MaskStatsTracker.instance;
            }
            instance = new MaskStatsTracker(context.getApplicationContext());
            instance.userAgentProvider = AppClientInfo.getInstance(instance.context_);
            instance.context = instance.context_;
        }
        OnViewChangedNotifier.replaceNotifier(originalSingletonScope);
        return instance;
    }

    public final void afterInject_() {
        // The flag makes repeated calls, including those from getInstance, run the dependency
        // setup only once.
        if (this.waitingForAfterInject_) {
            this.waitingForAfterInject_ = false;
            AppClientInfo appClientInfo = (AppClientInfo) this.userAgentProvider;
            appClientInfo.afterInject_();
        }
    }
}
