/*
 * Resolves shared URIs to files with the base UriFileResolver logic and delivers results on the
 * Android main thread. resolveToFile wraps the base resolve in a Callable handed to a_2.a instead
 * of running it inline. Through virtual dispatch the base code reaches this class's copyUriToFile,
 * reportResult and reportError, and the two report overrides post the base callbacks to a
 * main-looper Handler. The object is a lazily built singleton whose application context
 * createInstance copies into the inherited context field.
 */
package ru.pelraro.woof.controller.transfer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.androidannotations.api.a_2;
import org.androidannotations.api.f;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainThreadUriFileResolver extends UriFileResolver {

    /**
     * Bound to the main looper, so posted runnables run on the main thread whichever thread builds
     * the resolver.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public static MainThreadUriFileResolver getInstance(final Context context) {
            // When a_2.Ay() is true the instance is made and initialised directly; otherwise an
            // existing instance is returned, or the same creation is wrapped in a Callable for
            // f.e.
            if (a_2.Ay()) {
                MainThreadUriFileResolver createInstance = createInstance(context);
                createInstance.afterInject_();
                return createInstance;
            }
            synchronized (MainThreadUriFileResolver.class) {
                if (instance != null) {
                    return instance;
                }
            }
            return f.e(new Callable<MainThreadUriFileResolver>() {
                @Override
                public MainThreadUriFileResolver call() {
                    MainThreadUriFileResolver createInstance = MainThreadUriFileResolver.createInstance(context);
                    createInstance.afterInject_();
                    return createInstance;
                }
            });
    }

    private static MainThreadUriFileResolver instance;

    /**
     * The null check outside the lock lets two concurrent callers each reach the lock, where the
     * re-check allows only the earlier one to construct an instance.
     */
    public static MainThreadUriFileResolver createInstance(Context context) {
        if(instance != null){
            return instance;
        }
        // The notifier is cleared while constructing and restored on both return paths.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
        synchronized (MainThreadUriFileResolver.class) {
            if (MainThreadUriFileResolver.instance != null) {
                OnViewChangedNotifier.replaceNotifier(previousNotifier);
                return MainThreadUriFileResolver.instance;
            }
            // Stores the application context so the singleton holds no activity.
            MainThreadUriFileResolver mainThreadUriFileResolver = new MainThreadUriFileResolver(context.getApplicationContext());
            instance = mainThreadUriFileResolver;
            // Unlike AppClientInfo, afterInject_ is left to the caller, as both branches of
            // getInstance do.
            instance.context = instance.context_;
        }
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        return instance;

    }

    private Context context_;

    private MainThreadUriFileResolver(Context context) {
        a_2.Az();
        this.context_ = context;
    }

    private boolean waitingForAfterInject_ = true;

    /**
     * Only clears the flag; repeated calls change nothing.
     */
    public final void afterInject_() {

        if (waitingForAfterInject_) {
            waitingForAfterInject_ = false;
        }
    }

    @Override
    public final void reportResult(final File resultFile, final AtomicReference<ResultCallback> resultCallback) {
        // The posted runnable reads the reference only when it runs, so a callback cleared before
        // then is skipped.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MainThreadUriFileResolver.super.reportResult(resultFile, resultCallback);
            }
        });
    }

    @Override
    public final void reportError(final AtomicReference<ResultCallback> resultCallback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MainThreadUriFileResolver.super.reportError(resultCallback);
            }
        });
    }

    @Override
    public final void resolveToFile(final Uri fileToShare, final AtomicReference<ResultCallback> resultCallback) {
        // The Callable calls the base resolveToFile, which still dispatches to this class's
        // copyUriToFile and report overrides.
        a_2.b_2 task = new a_2.b_2(new Callable<Void>() {
            @Override
            public Void call() {
                MainThreadUriFileResolver.super.resolveToFile(fileToShare, resultCallback);
                return null;
            }
        }, "",0 ,"", "", true);
        a_2.a(task);
    }

    @Override
    public final File copyUriToFile(Uri fileToShare) {
        // The base copy runs only after a_2.g and a_2.checkExecutor have returned.
        a_2.g();
        a_2.checkExecutor();
        return super.copyUriToFile(fileToShare);
    }
}
