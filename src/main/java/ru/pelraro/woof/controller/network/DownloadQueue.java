/*
 * Holds the app's connectivity monitor. It fills in the system services that EventSource reads,
 * registers for connectivity-change broadcasts once afterInject_ runs, and moves listener
 * notification onto the main thread. Each broadcast triggers updateNetworkState, which calls
 * notifyListeners only when the derived network type changes.
 */
package ru.pelraro.woof.controller.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DownloadQueue extends EventSource {
    private static DownloadQueue instance;
    private boolean waitingForAfterInject_ = true;
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whatever thread the
     * broadcast or update came from.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context_;

    private DownloadQueue(Context context) {
        org.androidannotations.api.a_2.Az();
        context_ = context;
    }

    public static DownloadQueue getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        OnViewChangedNotifier originalSingletonScope = OnViewChangedNotifier.replaceNotifier((OnViewChangedNotifier) null);
        synchronized (DownloadQueue.class) {
            if (DownloadQueue.instance != null) {
                OnViewChangedNotifier.replaceNotifier(originalSingletonScope);
                return DownloadQueue.instance;
            }
            // The application context is kept, not the caller's, so the long-lived singleton never
            // holds an activity or service context.
            instance = new DownloadQueue(context.getApplicationContext());
            instance.wifiManager = (WifiManager) instance.context_.getSystemService("wifi");
            instance.connectivityManager = (ConnectivityManager) instance.context_.getSystemService("connectivity");
            instance.context = instance.context_;
        }
        OnViewChangedNotifier.replaceNotifier(originalSingletonScope);
        return instance;
    }

    public final void afterInject_() {
        if (this.waitingForAfterInject_) {
            this.waitingForAfterInject_ = false;
            // The receiver is registered only on the first call; until this runs,
            // updateNetworkState is not driven by connectivity broadcasts from here.
            this.context.registerReceiver(new BroadcastReceiver() {
                @Override
                public final void onReceive(Context context, Intent intent) {
                    updateNetworkState();
                }
            }, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
    }

    @Override
    public final void notifyListeners() {
        // The base broadcast is deferred, so isConnected() is read when the posted runnable runs,
        // not when the change was detected.
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                DownloadQueue.super.notifyListeners();
            }
        });
    }
}
