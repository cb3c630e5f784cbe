/*
 * Process-wide NetworkMonitor that listens for connectivity broadcasts and runs its gating checks
 * on the main thread. getInstance creates the instance with the application context and sets the
 * connectivity manager and context the base class reads. afterInject_ must then be called to
 * register the receiver, which bumps the shared generation counter on each broadcast.
 * runWhenConnected and runIfStillCurrent post the base checks to the main looper, the latter after
 * a 3-second delay.
 */
package ru.pelraro.woof.controller.proto;

import org.androidannotations.api.view.OnViewChangedNotifier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

public final class MainThreadNetworkMonitor extends NetworkMonitor {

    private static MainThreadNetworkMonitor instance;
    private boolean waitingForAfterInject_ = true;
    /**
     * Bound to the main looper, so posted checks run on the main thread whichever thread scheduled
     * them.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context_;

    private MainThreadNetworkMonitor(Context context_) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context_;
    }

    /**
     * Singleton; the unsynchronized null check means two first callers may each reach the lock,
     * where the re-check lets only the first create an instance.
     */
    public static MainThreadNetworkMonitor getInstance(Context context) {
        MainThreadNetworkMonitor result;
        if (instance != null) {
            result = instance;
        } else {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            synchronized (MainThreadNetworkMonitor.class) {
                if (instance != null) {
                    OnViewChangedNotifier.replaceNotifier(previousNotifier);
                    return instance;
                }
                MainThreadNetworkMonitor created = new MainThreadNetworkMonitor(context.getApplicationContext());
                instance = created;
                // Both connectivityManager and context must be set before isConnected or
                // afterInject_ is used.
                created.connectivityManager = (ConnectivityManager) created.context_.getSystemService(Context.CONNECTIVITY_SERVICE);
                created.context = created.context_;
            }
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            result = instance;
        }
        return result;
    }

    public final void afterInject_() {
        // The flag keeps a second call from registering a second receiver.
        if (waitingForAfterInject_) {
            waitingForAfterInject_ = false;
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Any broadcast, connect or disconnect, bumps the generation so checks
                    // scheduled under the old number are dropped; listeners hear only of changes
                    // that leave a network connected.
                    generation.incrementAndGet();

                    if (isConnected()) {
                        listeners.getProxy().onConnectionChanged();
                    }
                }
            }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    public final void runWhenConnected(final int expectedGeneration, final Runnable runnable) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // If connected and the generation still equals expectedGeneration, the base calls
                // runIfStillCurrent, which resolves to the delayed override below; if the
                // generation moved on, the runnable runs at once.
                MainThreadNetworkMonitor.super.runWhenConnected(expectedGeneration, runnable);
            }
        });
    }

    @Override
    public final void runIfStillCurrent(final int expectedGeneration, final Runnable runnable) {
        // E.g. a send that failed at generation 4 is retried 3000 ms later only if no broadcast
        // arrived meanwhile and a network is still up.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MainThreadNetworkMonitor.super.runIfStillCurrent(expectedGeneration, runnable);
            }
        }, 3000);
    }
}
