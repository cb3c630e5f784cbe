/*
 * Supplies a PermissionManagerInstance created from the application context and marks it injected
 * by calling afterInject_. getInstance builds on the calling thread when a_2.Ay() returns true;
 * otherwise it returns a stored instance if one exists and, failing that, passes the same
 * build-and-inject steps to f.e as a Callable and returns its result.
 */
package ru.pelraro.woof.controller;

import android.content.Context;

import java.util.concurrent.Callable;

import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.f;

public final class PermissionManagerInstance extends PermissionManager {
    private Context context_;
    private static PermissionManagerInstance INSTANCE;

    public static PermissionManagerInstance getInstance(final Context context) {
        PermissionManagerInstance localInstance;
        if (org.androidannotations.api.a_2.Ay()) {
            localInstance = buildInstance(context);
            localInstance.afterInject_();
        } else {
            // Only the stored-instance check is locked; the build below runs outside this lock.
            synchronized (PermissionManagerInstance.class) {
                if (INSTANCE != null) {
                    localInstance = INSTANCE;
                    return localInstance;
                }
            }
            localInstance = f.e(new Callable<PermissionManagerInstance>() {
                @Override
                public final PermissionManagerInstance call() {
                    PermissionManagerInstance instance;
                    instance = PermissionManagerInstance.buildInstance(context);
                    instance.afterInject_();
                    return instance;
                }
            });
        }
        return localInstance;
    }

    /**
     * Returns INSTANCE at once when set; otherwise creates a new one from the application context
     * with the notifier cleared.
     */
    public static PermissionManagerInstance buildInstance(Context context) {
        if (INSTANCE != null) {
            return INSTANCE;
        }
        OnViewChangedNotifier previous;
        previous = OnViewChangedNotifier.replaceNotifier(null);
        synchronized (PermissionManagerInstance.class) {
            INSTANCE = new PermissionManagerInstance(context.getApplicationContext());
        }

        // Restores the value that OnViewChangedNotifier.replaceNotifier(null) returned, so that state is unchanged for the caller
        // even though it is cleared during construction.
        OnViewChangedNotifier.replaceNotifier(previous);
        return INSTANCE;
    }

    private PermissionManagerInstance(Context context) {
        org.androidannotations.api.a_2.Az();
        context_ = context;
    }

    private boolean waitingForAfterInject_ = true ;
    /**
     * Only the first call changes the flag, so getInstance calling this again on an existing
     * instance has no further effect.
     */
    public final void afterInject_() {
        if ( waitingForAfterInject_ ) {
            waitingForAfterInject_ = false ;
        }
    }
}
