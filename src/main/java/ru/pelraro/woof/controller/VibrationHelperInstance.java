/*
 * Supplies one VibrationHelperInstance whose audioManager and vibrator are looked up from the
 * application context when it is built. getInstance builds directly when a_2.Ay() returns true;
 * otherwise it returns a stored instance or passes the build-and-inject steps to f.e as a Callable
 * and returns its result.
 */
package ru.pelraro.woof.controller;

import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;

import java.util.concurrent.Callable;

import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.f;

public final class VibrationHelperInstance extends VibrationHelper {
    private Context context_;
    private static VibrationHelperInstance INSTANCE;
    public static VibrationHelperInstance getInstance(final Context context) {
        VibrationHelperInstance localInstance;
        if (org.androidannotations.api.a_2.Ay()) {
            localInstance = buildInstance(context);
            localInstance.afterInject_();
        } else {
            // Returning from inside the synchronized block releases the lock; a stored instance
            // skips afterInject_ here.
            synchronized (VibrationHelperInstance.class) {
                if (INSTANCE != null) {
                    localInstance = INSTANCE;
                    return localInstance;
                }
            }
            localInstance = f.e(new Callable<VibrationHelperInstance>() {
                @Override
                public final VibrationHelperInstance call() {
                    VibrationHelperInstance instance;
                    instance = VibrationHelperInstance.buildInstance(context);
                    instance.afterInject_();
                    return instance;
                }
            });
        }
        return localInstance;
    }

    /**
     * The first check runs without the lock, so concurrent first calls may each reach the
     * lock, where the re-check lets only the first create an instance.
     */
    public static VibrationHelperInstance buildInstance(Context context) {
        if (INSTANCE != null) {
            return INSTANCE;
        }
        OnViewChangedNotifier previous;
        previous = OnViewChangedNotifier.replaceNotifier(null);
        synchronized (VibrationHelperInstance.class) {
            if (VibrationHelperInstance.INSTANCE != null) {
                // The notifier cleared above is restored on this early return too, so losing the
                // race leaves it as the caller had it.
                OnViewChangedNotifier.replaceNotifier(previous);
                return VibrationHelperInstance.INSTANCE;
            }
            VibrationHelperInstance instance = new VibrationHelperInstance(context.getApplicationContext());
            INSTANCE = instance;
            // Both services are fetched from the application context in context_; vibrateIfAudible
            // dereferences them.
            instance.audioManager = (AudioManager) instance.context_.getSystemService(Context.AUDIO_SERVICE);
            instance.vibrator = (Vibrator) instance.context_.getSystemService(Context.VIBRATOR_SERVICE);
        }

        OnViewChangedNotifier.replaceNotifier(previous);
        return INSTANCE;
    }

    private VibrationHelperInstance(Context context) {
        org.androidannotations.api.a_2.Az();
        context_ = context;
    }

    private boolean waitingForAfterInject_ = true ;
    /**
     * Flips waitingForAfterInject_ on the first call only; later calls do nothing.
     */
    public final void afterInject_() {
        if ( waitingForAfterInject_ ) {
            waitingForAfterInject_ = false ;
        }
    }
}
