/*
 * Singleton ArtistoFilterLoader with its dependencies filled in and some calls rerouted.
 * onProcessed and onFailed are posted to a main-looper Handler, so FilterCallback methods run on
 * the main thread. uploadFile, startProcessing and, depending on a_2.ai, processFile hand the
 * matching superclass call to a_2.a. createInstance builds the single instance from the
 * application context with a MaskStatsTracker as networkProvider, and afterInject_ then finishes
 * that tracker.
 */
package ru.pelraro.woof.editor.filters.artisto;

import android.content.Context;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import ru.pelraro.woof.controller.network.MaskStatsTracker;
import ru.pelraro.woof.editor.filters.Filter;
import ru.pelraro.woof.editor.filters.FilterCallback;

public final class InjectedArtistoEditorFilter extends ArtistoFilterLoader {

    private static InjectedArtistoEditorFilter instance;

    private Context applicationContext;
    /**
     * Cleared on the first afterInject_ call, after which the tracker setup is skipped.
     */
    private boolean waitingForAfterInject = true;
    private android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());

    private InjectedArtistoEditorFilter(Context context) {
        org.androidannotations.api.a_2.Az();
        applicationContext = context;
    }

    public static InjectedArtistoEditorFilter getInstance(final android.content.Context context) {
        InjectedArtistoEditorFilter instance;
        // If a_2.Ay() returns true, the instance is created and finished here; otherwise an
        // existing instance is returned at once, and a missing one is created and finished inside
        // the Callable given to f.e.
        if (org.androidannotations.api.a_2.Ay()) {
            instance = createInstance(context);
            instance.afterInject_();
        } else {
            synchronized (InjectedArtistoEditorFilter.class) {
                if (InjectedArtistoEditorFilter.instance != null) {
                    return InjectedArtistoEditorFilter.instance;
                }
            }

            instance =
                    org.androidannotations.api.f.e(
                            new Callable<InjectedArtistoEditorFilter>() {
                                @Override
                                public InjectedArtistoEditorFilter call() {
                                    InjectedArtistoEditorFilter instance = createInstance(context);
                                    instance.afterInject_();
                                    return instance;
                                }
                            });
        }
        return instance;
    }

    public static InjectedArtistoEditorFilter createInstance(final Context context) {
        // Unlocked early return; the check is repeated under the lock, so racing callers still
        // share one instance.
        if (instance != null) {
            return instance;
        }

        // The notifier is set to null during construction, and the saved one is restored on both
        // return paths.
        org.androidannotations.api.view.OnViewChangedNotifier previousBackgroundExecutor =
                org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(null);
        synchronized (InjectedArtistoEditorFilter.class) {
            if (InjectedArtistoEditorFilter.instance != null) {
                org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousBackgroundExecutor);
                return InjectedArtistoEditorFilter.instance;
            }
            InjectedArtistoEditorFilter instance =
                    new InjectedArtistoEditorFilter(context.getApplicationContext());
            InjectedArtistoEditorFilter.instance = instance;
            instance.networkProvider = MaskStatsTracker.createWithoutAfterInject(instance.applicationContext);
            instance.context = instance.applicationContext;
        }
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousBackgroundExecutor);

        return instance;
    }

    public final void afterInject_() {
        if (waitingForAfterInject) {
            waitingForAfterInject = false;
            ((MaskStatsTracker) networkProvider).afterInject_();
        }
    }

    /**
     * Returns at once; the callback runs later on the main thread, with width and height forwarded
     * even though the base ignores them.
     */
    @Override
    public final void onProcessed(final FilterCallback listener, final String filePath, final int width, final int height, final Filter style) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                InjectedArtistoEditorFilter.super.onProcessed(listener, filePath, width, height, style);
            }
        });
    }

    @Override
    public final void onFailed(final FilterCallback listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                InjectedArtistoEditorFilter.super.onFailed(listener);
            }
        });
    }

    /**
     * Wraps the superclass upload in an a_2.c whose AE returns it, and returns whatever a_2.a
     * gives back; ProcessTask keeps that as uploadFuture.
     */
    @Override
    public final Future<String> uploadFile(final String filePath) {
        return org.androidannotations.api.a_2.a(
                new org.androidannotations.api.a_2.b_2(
                        new org.androidannotations.api.a_2.c() {
                            @Override
                            public final Future AE() {
                                return InjectedArtistoEditorFilter.super.uploadFile(filePath);
                            }
                        }, "", 0, "", "", false));
    }

    /**
     * When a_2.ai returns true for the NETWORK label, the superclass runs inline on the current
     * thread. Otherwise it is wrapped in a Callable and passed to a_2.a with the same task name
     * that startProcessing gives a_2.eB.
     */
    @Override
    public final void processFile(final ArtistoFilterLoader.ProcessTask task, final Filter style, final FilterCallback listener) {
        if (org.androidannotations.api.a_2.ai("", "NETWORK")) {
            super.processFile(task, style, listener);
        } else {
            org.androidannotations.api.a_2.a(
                    new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
                        @Override
                        public Void call() {
                            InjectedArtistoEditorFilter.super.processFile(task, style, listener);
                            return null;
                        }
                    }, "artisto_download_task", 0, "", "NETWORK", true));
        }
    }

    /**
     * Like uploadFile but with the NETWORK label; ProcessTask stores the result as processFuture,
     * which cancel targets.
     */
    @Override
    public final Future<String> startProcessing(final ArtistoFilterLoader.ProcessTask task, final Filter style, final FilterCallback listener) {
        return org.androidannotations.api.a_2.a(
                new org.androidannotations.api.a_2.b_2(
                        new org.androidannotations.api.a_2.c() {
                            @Override
                            public final Future AE() {
                                return InjectedArtistoEditorFilter.super.startProcessing(task, style, listener);
                            }
                        }, "", 0, "", "NETWORK", false));
    }
}
