/*
 * Supplies one process-wide MessageHeightTracker built on the application context, and guards its
 * two mutators with a UI-thread check. getInstance returns the cached tracker when one exists;
 * otherwise it builds one through createInstance and runs afterInject_. createInstance checks the
 * static field again under the class lock, and swaps the OnViewChangedNotifier scope to null while
 * building, restoring the previous scope on both return paths.
 */
package ru.pelraro.woof.chat.memechat;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.concurrent.Callable;

import ru.pelraro.woof.chat.message.ChatMessage;

public final class InjectedMessageHeightTracker extends MessageHeightTracker {
    private boolean waitingForAfterInject_ = true;
    private Context context_;
    private static InjectedMessageHeightTracker instance;

    /**
     * When the first check passes, a tracker is built and afterInject_ run here without looking at
     * the lock. Otherwise the cached instance is returned, and only if there is none is the same
     * build passed on as a Callable.
     */
    public static InjectedMessageHeightTracker getInstance(final Context context) {
        if (org.androidannotations.api.a_2.Ay()) {
            InjectedMessageHeightTracker instance_ = createInstance(context);
            instance_.afterInject_();
            return instance_;
        }

        synchronized (InjectedMessageHeightTracker.class) {
            if (instance != null) {
                return instance;
            }
        }

        return org.androidannotations.api.f.e(new Callable<InjectedMessageHeightTracker>() {
            @Override
            public InjectedMessageHeightTracker call() {
                InjectedMessageHeightTracker instance_ = createInstance(context);
                instance_.afterInject_();
                return instance_;
            }
        });
    }

    public static InjectedMessageHeightTracker createInstance(Context context) {
        if(instance != null) return instance;
        OnViewChangedNotifier previousScope = OnViewChangedNotifier.replaceNotifier(null);
        synchronized (InjectedMessageHeightTracker.class) {
            if (InjectedMessageHeightTracker.instance != null) {
                OnViewChangedNotifier.replaceNotifier(previousScope);
                return InjectedMessageHeightTracker.instance;
            }
            // The application context is stored rather than the caller's, so the long-lived
            // singleton does not keep an Activity context alive.
            instance = new InjectedMessageHeightTracker(context.getApplicationContext());
        }
        OnViewChangedNotifier.replaceNotifier(previousScope);
        return instance;
    }

    private InjectedMessageHeightTracker(Context context) {
        BackgroundExecutor.checkUiThread();
        context_ = context;
    }

    public final void afterInject_() {
        if (waitingForAfterInject_) {
            waitingForAfterInject_ = false;
        }

    }

    @Override
    public final void recordHeight(final MessageView<?> messageView) {
        // Both overrides require the UI thread because the base tracker keeps its heights in a
        // plain HashMap with no synchronization.
        BackgroundExecutor.checkUiThread();
        super.recordHeight(messageView);
    }

    @Override
    public final void setBoundMessage(final ChatMessage message) {
        BackgroundExecutor.checkUiThread();
        super.setBoundMessage(message);
    }
}
