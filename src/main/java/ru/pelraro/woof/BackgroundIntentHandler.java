/*
 * Keeps one shared IntentContentHandler bound to the application context, and reroutes intent
 * dispatch through a_2 so that the base-class work runs inside a Callable handed to it.
 * getInstance returns the cached instance, or builds one through createInstance and then calls
 * afterInject. createInstance uses a double-checked lock and copies context_ into the inherited
 * context field, which every base-class method reads. The remaining overrides call a_2 methods
 * first and then delegate unchanged to the base class.
 */
package ru.pelraro.woof;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.concurrent.Callable;

import org.androidannotations.api.a_2;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.f;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.woof.chat.ChatSender;

public final class BackgroundIntentHandler extends IntentContentHandler {
    /**
     * Set once inside the synchronized block of createInstance, then returned by every later call.
     */
    private static BackgroundIntentHandler instance;
    /**
     * Cleared by the first afterInject call; later calls leave it false.
     */
    private boolean waitingForAfterInject = true;
    private Context context_;

    public static BackgroundIntentHandler getInstance(Context context) {
        // On this branch the object comes straight from createInstance, skipping both the locked
        // read below and f.e.
        if (a_2.Ay()) {
            BackgroundIntentHandler instance_ = createInstance(context);
            instance_.afterInject();
            return instance_;
        }
        synchronized (BackgroundIntentHandler.class) {
            if (instance != null) {
                BackgroundIntentHandler backgroundIntentHandler = instance;
                return backgroundIntentHandler;
            }
        }
        // Reached only when no instance exists yet; creation is wrapped in a Callable passed to
        // f.e, and f.e's result is returned.
        return f.e(new Callable<BackgroundIntentHandler>() {
            @Override
            public final BackgroundIntentHandler call() {
                BackgroundIntentHandler instance_ = BackgroundIntentHandler.createInstance(context);
                instance_.afterInject();
                return instance_;
            }
        });
    }

    private BackgroundIntentHandler(Context context) {
        a_2.Az();
        this.context_ = context;
    }

    /**
     * The unlocked read is a fast path, and the re-check under the lock ensures racing threads
     * still construct only one object.
     */
    public static BackgroundIntentHandler createInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        // The notifier is swapped for null while the object is built and the previous one is
        // restored on both exits.
        OnViewChangedNotifier h = OnViewChangedNotifier.replaceNotifier(null);
        synchronized (BackgroundIntentHandler.class) {
            if (BackgroundIntentHandler.instance != null) {
                OnViewChangedNotifier.replaceNotifier(h);
                return BackgroundIntentHandler.instance;
            }
            // The application context is stored so the long-lived singleton does not hold on to
            // the caller's component.
            instance = new BackgroundIntentHandler(context.getApplicationContext());
            // The base class reads context, not context_; without this copy its content resolver
            // and cache-directory calls would hit null.
            instance.context = instance.context_;
        }
        OnViewChangedNotifier.replaceNotifier(h);
        return instance;
    }

    public final void afterInject() {
        if (this.waitingForAfterInject) {
            this.waitingForAfterInject = false;
        }
    }

    @Override
    public final void dispatchIntent(Intent intent, IntentContentHandler.Callback callback) {
        // The base dispatch is not run here directly; it is wrapped in a Callable given to a_2.a,
        // so the callback fires only when that call() runs.
        a_2.a(new a_2.b_2(new Callable() {
            @Override
            public final Object call() {
                BackgroundIntentHandler.super.dispatchIntent(intent, callback);
                return null;
            }
        }, "", 0, "", "", true));
    }

    @Override
    public final Subscription handleIntent(Intent intent, IntentContentHandler.Callback callback) {
        a_2.Az();
        // The base handleIntent registers the callback and then calls dispatchIntent, which
        // resolves to the override above.
        return super.handleIntent(intent, callback);
    }

    @Override
    public final void trimCache() {
        // Each file-touching override calls a_2.g and a_2.checkExecutor before delegating
        // unchanged to the base implementation.
        a_2.g();
        a_2.checkExecutor();
        super.trimCache();
    }

    @Override
    public final ChatSender.FileItem getSharedItem(Intent sourceIntent) {
        a_2.g();
        a_2.checkExecutor();
        return super.getSharedItem(sourceIntent);
    }

    @Override
    public final void copyContentToFile(Uri uri, File targetFile) {
        a_2.g();
        a_2.checkExecutor();
        super.copyContentToFile(uri, targetFile);
    }

    @Override
    public final ChatSender.BatchItem getSharedItems(Intent sourceIntent) {
        a_2.g();
        a_2.checkExecutor();
        return super.getSharedItems(sourceIntent);
    }
}
