/*
 * Builds the process-wide coordinator for network tasks by wiring the shared thread pool and the
 * DownloadQueue connectivity monitor into the NetworkTaskManager fields it inherits. getInstance
 * only constructs and wires the object. afterInject_ must be called afterwards to run the
 * dependents' own post-injection setup.
 */
package ru.pelraro.woof.controller.network;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.util.concurrency.ThreadPool_;

public final class DownloadCoordinator extends NetworkTaskManager {
    private static DownloadCoordinator instance;
    public boolean waitingForAfterInject_ = true;
    private Context context_;

    private DownloadCoordinator(Context context) {
        org.androidannotations.api.a_2.Az();
        context_ = context;
    }

    public static DownloadCoordinator getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        // The current notifier is swapped out for null during construction and put back on every
        // exit path, including the early return inside the lock.
        OnViewChangedNotifier originalSingletonScope = OnViewChangedNotifier.replaceNotifier((OnViewChangedNotifier) null);
        synchronized (DownloadCoordinator.class) {
            if (DownloadCoordinator.instance != null) {
                OnViewChangedNotifier.replaceNotifier(originalSingletonScope);
                return DownloadCoordinator.instance;
            }
            instance = new DownloadCoordinator(context.getApplicationContext());
            instance.threadPool = ThreadPool_.getInstanceWithoutAfterInject_(instance.context_);
            instance.monitor = DownloadQueue.getInstance(instance.context_);
        }
        OnViewChangedNotifier.replaceNotifier(originalSingletonScope);
        return instance;
    }

    public final void afterInject_() {
        // The flag means repeated calls initialise the pool and the queue only once.
        if (waitingForAfterInject_) {
            waitingForAfterInject_ = false;
            ((ThreadPool_) threadPool).afterInject_();
            ((DownloadQueue) monitor).afterInject_();
        }
    }
}
