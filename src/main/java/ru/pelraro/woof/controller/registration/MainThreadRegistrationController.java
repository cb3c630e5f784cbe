/*
 * Builds the single process-wide registration controller and makes three entry points run on the
 * Android main thread. getInstance creates the instance lazily under a class lock. It wires the
 * instance's preferences, proto client, navigator, session starter, profile store and verification
 * manager from the application context. enterSmsCode, onVerificationResult and a each run the
 * parent's logic at once when called on the main thread; otherwise they post it to a handler on
 * the main looper. This keeps RegistrationController state changes and listener callbacks on one
 * thread.
 */
package ru.pelraro.woof.controller.registration;

import org.androidannotations.api.view.OnViewChangedNotifier;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ru.pelraro.woof.controller.profile.SingletonProfileStore;
import ru.pelraro.woof.controller.proto.WimController;

public final class MainThreadRegistrationController extends RegistrationController {
    private static MainThreadRegistrationController instance;
    boolean waitingForAfterInject_ = true;
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread built
     * the controller.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;

    private MainThreadRegistrationController(Context context) {
        org.androidannotations.api.a_2.Az();
        this.context = context;
    }

    public static MainThreadRegistrationController getInstance(Context context) {
        MainThreadRegistrationController result;
        // The null check happens outside the lock. Two first callers can each reach the lock,
        // where the re-check lets only the first build an instance.
        if (instance != null) {
            result = instance;
        } else {
            // The current notifier is swapped for null while the dependencies are built, and is
            // put back on both the early-return path and the normal path.
            OnViewChangedNotifier scope = OnViewChangedNotifier.replaceNotifier(null);
            synchronized (MainThreadRegistrationController.class) {
                if (instance != null) {
                    OnViewChangedNotifier.replaceNotifier(scope);
                    return instance;
                }
                // Keeps the application context rather than the caller's, so the singleton does
                // not hold a shorter-lived context such as an Activity.
                instance = new MainThreadRegistrationController(context.getApplicationContext());
                // Each dependency reads instance.context, which the constructor has already set,
                // and all are assigned before the lock is released.
                instance.preferences = new RegistrationPreferences(instance.context);
                instance.protoClient = WimController.createInstance(instance.context);
                instance.navigator = RegistrationNavigatorImpl.getInstance(instance.context);
                instance.sessionGuard = new SessionStarter();
                instance.profileManager = SingletonProfileStore.createInstance(instance.context);
                instance.verificationManager = ResourceVerificationManager.getInstance(instance.context);
            }

            OnViewChangedNotifier.replaceNotifier(scope);
            result = instance;
        }

        return result;
    }

    @Override
    public final void enterSmsCode(final String code) {
        // Comparing the current thread with the main looper's thread decides between calling now
        // and deferring. A posted call runs later, so the caller sees no effect when this method
        // returns.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.enterSmsCode(code);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    // The qualified super call reaches the parent method from inside the anonymous
                    // class. This skips this override and so cannot post the call again.
                    MainThreadRegistrationController.super.enterSmsCode(code);
                }
            });
        }
    }

    @Override
    public final void onVerificationResult(final ru.pelraro.libverify.api.b_2.c result) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onVerificationResult(result);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    MainThreadRegistrationController.super.onVerificationResult(result);
                }
            });
        }
    }

    @Override
    public final void a(final String sessionId, final ru.pelraro.libverify.api.b_2.r verificationState) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.a(sessionId, verificationState);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    MainThreadRegistrationController.super.a(sessionId, verificationState);
                }
            });
        }
    }
}
