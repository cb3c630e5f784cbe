/*
 * Keeps one shared ThreadPool_, built from the application context. getInstance_ either builds it
 * on the calling thread or, when a_2.Ay() is false and no instance exists yet, passes the building
 * to f.e. Both paths call afterInject_ after getInstanceWithoutAfterInject_.
 */
package ru.pelraro.util.concurrency;

import android.content.Context;

import java.util.concurrent.Callable;

import org.androidannotations.api.a_2;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.f;

public final class ThreadPool_ extends ThreadPool {
    private static ThreadPool_ instance_;
    private Context context_;
    private boolean waitingForAfterInject_;

    private ThreadPool_(Context context) {
        waitingForAfterInject_ = true;
        a_2.Az();
        context_ = context;
    }

    public static ThreadPool_ getInstance_(final Context context) {
        ThreadPool_ _instance_;
        if (a_2.Ay()) {
            _instance_ = getInstanceWithoutAfterInject_(context);
            _instance_.afterInject_();
        } else {
            synchronized (ThreadPool_.class) {
                // A cached instance is returned without calling afterInject_ again.
                if (instance_ != null) {
                    return instance_;
                }
            }
            _instance_ = f.e(new Callable<ThreadPool_>() {
                @Override
                public final ThreadPool_ call() {
                    ThreadPool_ instance = ThreadPool_.getInstanceWithoutAfterInject_(context);
                    instance.afterInject_();
                    return instance;
                }
            });
        }
        return _instance_;
    }

    public static ThreadPool_ getInstanceWithoutAfterInject_(Context context) {
        if (ThreadPool_.instance_ != null) {
            return ThreadPool_.instance_;
        }
        // The current notifier is removed while the instance is built, then put back below.
        OnViewChangedNotifier factoriesHolder_ = OnViewChangedNotifier.replaceNotifier(null);
        synchronized (ThreadPool_.class) {
            // The application context is stored instead of the context passed in.
            ThreadPool_.instance_ = new ThreadPool_(context.getApplicationContext());
            ThreadPool_.instance_.init_();
        }
        OnViewChangedNotifier.replaceNotifier(factoriesHolder_);
        return ThreadPool_.instance_;
    }

    private void init_() {
    }

    public final void afterInject_() {
        // Clears the flag the first time; later calls change nothing.
        if (waitingForAfterInject_) {
            waitingForAfterInject_ = false;
        }
    }

}
