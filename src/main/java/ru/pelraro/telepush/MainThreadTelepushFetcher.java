/*
 * Singleton subclass of TelepushFetcher that moves result handling and loop scheduling onto the
 * Android main thread, while the HTTP request itself still runs on the parent's executor.
 * handleResponse, onFetchError and runLoop post the parent implementation to a main-looper
 * Handler, so listener callbacks and the parent's loop bookkeeping happen on the main thread.
 * Creation follows FileTelepushLogger: getInstanceInternal builds the instance and wires the
 * system connectivity service, the shared logger and the context, and getInstance also runs
 * afterInject_, which triggers the logger's Logback setup.
 */
package ru.pelraro.telepush;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.Callable;

import ru.pelraro.bg.telepush.dto.TelepushFetchResponse;

public final class MainThreadTelepushFetcher extends TelepushFetcher {

    private static MainThreadTelepushFetcher instance;
    private boolean waitingForAfterInject_ = true;
    /**
     * Every override posts through this one Handler, which keeps their order. Because fetch()
     * calls handleResponse before it sleeps and calls runLoop, the response is applied before the
     * next loop is scheduled.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context_;

    private MainThreadTelepushFetcher(Context context_) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context_;
    }

    public static MainThreadTelepushFetcher getInstance(final Context context) {
        MainThreadTelepushFetcher result;
        if (org.androidannotations.api.a_2.Ay()) {
            result = getInstanceInternal(context);
            result.afterInject_();
        } else {
            synchronized (MainThreadTelepushFetcher.class) {
                if (instance != null) {
                    return instance;
                }
            }
            result = org.androidannotations.api.f.e(new Callable<MainThreadTelepushFetcher>() {
                @Override
                public MainThreadTelepushFetcher call() {
                    MainThreadTelepushFetcher created = getInstanceInternal(context);
                    created.afterInject_();
                    return created;
                }
            });
        }
        return result;
    }

    public static MainThreadTelepushFetcher getInstanceInternal(Context context) {
        MainThreadTelepushFetcher result;
        if (instance != null) {
            result = instance;
        } else {
            org.androidannotations.api.view.OnViewChangedNotifier previous = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(null);
            synchronized (MainThreadTelepushFetcher.class) {
                if (instance != null) {
                    org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previous);
                    return instance;
                }
                MainThreadTelepushFetcher created = new MainThreadTelepushFetcher(context.getApplicationContext());
                instance = created;
                // "connectivity" is the literal value of Context.CONNECTIVITY_SERVICE.
                created.connectivityManager = (ConnectivityManager) created.context_.getSystemService("connectivity");
                // This is FileTelepushLogger's process-wide singleton, shared with every other
                // user. getInstanceInternal does not run its Logback setup; afterInject_ below
                // does.
                created.logger = FileTelepushLogger.getInstanceInternal(created.context_);
                created.context = created.context_;
            }
            org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previous);
            result = instance;
        }
        return result;
    }

    /**
     * The cast holds because getInstanceInternal assigns a FileTelepushLogger. The logger's own
     * guard flag keeps its Logback setup from running twice when both classes' getInstance are
     * used.
     */
    public final void afterInject_() {
        if (waitingForAfterInject_) {
            waitingForAfterInject_ = false;
            ((FileTelepushLogger) logger).afterInject_();
        }
    }

    @Override
    public final void onFetchError(final IOException e) {
        // Posting makes the parent decide on the main thread whether to restart or to end the
        // loop, so TelepushListener.onFailure is called there.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MainThreadTelepushFetcher.super.onFetchError(e);
            }
        });
    }

    @Override
    public final void runLoop() {
        // On the main thread the parent runs at once; from the executor thread, at the end of
        // fetch(), it is posted. Either way the parent only queues the next fetch, so the main
        // thread never waits on network I/O.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.runLoop();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MainThreadTelepushFetcher.super.runLoop();
                }
            });
        }
    }

    @Override
    public final void handleResponse(final TelepushFetchResponse response, final String content, final FetchParams params) {
        // The main thread replaces currentParams and calls listener.onEvent. Since runLoop later
        // posts through the same Handler, the next fetch reads the new parameters.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MainThreadTelepushFetcher.super.handleResponse(response, content, params);
            }
        });
    }

    @Override
    public final void startLoop() {
        org.androidannotations.api.a_2.Az();
        super.startLoop();
    }

    @Override
    public final void restartLoop() {
        org.androidannotations.api.a_2.Az();
        super.restartLoop();
    }
}
