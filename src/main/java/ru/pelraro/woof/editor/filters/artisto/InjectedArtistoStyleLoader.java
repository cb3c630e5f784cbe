/*
 * Singleton ArtistoFilterList that supplies its network provider and a DownloadQueue as
 * settingsController. It reloads the style list whenever that queue reports an available network.
 * reload hands the superclass reload to a_2.a inside a Callable, and notifyListeners posts to the
 * main looper, so FilterChangeListeners run on the main thread. createInstance builds the object,
 * and afterInject_ must follow to finish both dependencies and register the connectivity listener.
 */
package ru.pelraro.woof.editor.filters.artisto;

import android.content.Context;

import java.util.concurrent.Callable;

import ru.pelraro.woof.controller.network.DownloadQueue;
import ru.pelraro.woof.controller.network.EventSource;
import ru.pelraro.woof.controller.network.MaskStatsTracker;

public final class InjectedArtistoStyleLoader extends ArtistoFilterList {

    private static InjectedArtistoStyleLoader instance;

    private Context applicationContext;
    private boolean waitingForAfterInject = true;
    private android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());

    private InjectedArtistoStyleLoader(Context context) {
        org.androidannotations.api.a_2.Az();
        applicationContext = context;
    }

    public static InjectedArtistoStyleLoader getInstance(final android.content.Context context) {
        InjectedArtistoStyleLoader instance;
        if (org.androidannotations.api.a_2.Ay()) {
            instance = createInstance(context);
            instance.afterInject_();
        } else {
            synchronized (InjectedArtistoStyleLoader.class) {
                if (InjectedArtistoStyleLoader.instance != null) {
                    return InjectedArtistoStyleLoader.instance;
                }
            }

            instance =
                    org.androidannotations.api.f.e(
                            new Callable<InjectedArtistoStyleLoader>() {
                                @Override
                                public InjectedArtistoStyleLoader call() {
                                    InjectedArtistoStyleLoader instance = createInstance(context);
                                    instance.afterInject_();
                                    return instance;
                                }
                            });
        }
        return instance;
    }

    /**
     * Double-checked under the class lock: the first block returns an existing instance, and the
     * second builds one only if it is still absent, so concurrent callers share a single object.
     */
    public static InjectedArtistoStyleLoader createInstance(final Context context) {
        synchronized (InjectedArtistoStyleLoader.class) {
            if (instance != null) {
                return instance;
            }
        }

        org.androidannotations.api.view.OnViewChangedNotifier previousBackgroundExecutor =
                org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(null);
        synchronized (InjectedArtistoStyleLoader.class) {
            if (InjectedArtistoStyleLoader.instance == null) {
                InjectedArtistoStyleLoader instance =
                        new InjectedArtistoStyleLoader(context.getApplicationContext());
                instance.networkProvider = MaskStatsTracker.createWithoutAfterInject(instance.applicationContext);
                instance.settingsController = DownloadQueue.getInstance(instance.applicationContext);
                // Stored only after its dependencies are assigned.
                InjectedArtistoStyleLoader.instance = instance;
            }
        }
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousBackgroundExecutor);

        // Returns the static field, which either this call or an earlier one filled in.
        return instance;
    }

    /**
     * Synchronized together with the flag, so concurrent calls run the setup once and register one
     * connectivity listener.
     */
    public final synchronized void afterInject_() {
        if (waitingForAfterInject) {
            waitingForAfterInject = false;
            ((MaskStatsTracker) networkProvider).afterInject_();
            ((DownloadQueue) settingsController).afterInject_();
            settingsController.addListener(new EventSource.EventSourceListener() {
                @Override
                public void onConnectivityChanged(boolean networkAvailable) {
                    // Only an available network triggers a reload; losing connectivity does
                    // nothing, and the superclass cache window may still make the reload a
                    // notify-only pass.
                    if (networkAvailable) {
                        InjectedArtistoStyleLoader.this.reload();
                    }
                }
            });
        }
    }

    /**
     * Keeps the superclass logic intact while moving listener delivery to the main thread, for
     * both fresh and stored results.
     */
    @Override
    public final void notifyListeners() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                InjectedArtistoStyleLoader.super.notifyListeners();
            }
        });
    }

    /**
     * Every reload, whether from callers or from the connectivity listener, goes through this
     * wrapper, since the listener calls this override.
     */
    @Override
    public final void reload() {
        org.androidannotations.api.a_2.a(
                new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
                    @Override
                    public Void call() {
                        InjectedArtistoStyleLoader.super.reload();
                        return null;
                    }
                }, "", 0, "", "NETWORK", true));
    }
}
