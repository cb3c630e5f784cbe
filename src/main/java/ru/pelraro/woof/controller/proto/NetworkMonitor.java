/*
 * Tracks whether any network is connected, plus a generation counter that subclasses bump on
 * connectivity changes, and gates runnables on both. Listeners subscribe through addListener and
 * are reached through the broadcaster's proxy. connectivityManager must be set before any check
 * runs.
 */
package ru.pelraro.woof.controller.proto;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.concurrent.atomic.AtomicInteger;

import ru.pelraro.event.listener.Broadcaster;
import ru.pelraro.event.listener.ListenerList;
import ru.pelraro.event.listener.Subscription;

public class NetworkMonitor {

    final Broadcaster<ConnectivityListener> listeners = new ListenerList<>(ConnectivityListener.class);

    /**
     * Public and atomic so the sync queue can capture it when a send starts and compare it later.
     */
    public AtomicInteger generation = new AtomicInteger();

    /**
     * Network types checked before API 21.
     */
    private static final int[] legacyNetworkTypes = new int[] {
            ConnectivityManager.TYPE_MOBILE,
            ConnectivityManager.TYPE_WIFI,
            ConnectivityManager.TYPE_ETHERNET,
            ConnectivityManager.TYPE_BLUETOOTH,
            ConnectivityManager.TYPE_WIMAX,
            ConnectivityManager.TYPE_MOBILE_DUN,
    };

    ConnectivityManager connectivityManager;

    Context context;

    /**
     * Not connected: the runnable is dropped. Connected with an unchanged generation: deferred to
     * runIfStillCurrent, which subclasses may delay. Changed generation: run at once.
     */
    public void runWhenConnected(int expectedGeneration, Runnable runnable) {
        if (isConnected()) {
            if (generation.get() == expectedGeneration) {
                runIfStillCurrent(expectedGeneration, runnable);
            } else {
                runnable.run();
            }
        }
    }

    public final Subscription addListener(ConnectivityListener listener) {
        return listeners.subscribe(listener);
    }

    void runIfStillCurrent(int expectedGeneration, Runnable runnable) {
        if (generation.get() == expectedGeneration && isConnected()) {
            runnable.run();
        }
    }

    /**
     * From API 21 all networks are scanned; earlier, each legacy type is looked up. Returns true
     * at the first connected one and false when there is none.
     */
    final boolean isConnected() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Network[] networks = connectivityManager.getAllNetworks();
            for (Network network : networks) {
                if (isNetworkConnected(connectivityManager.getNetworkInfo(network))) {
                    return true;
                }
            }
            return false;
        } else {
            for (int legacyNetworkType : legacyNetworkTypes) {
                if (isNetworkConnected(connectivityManager.getNetworkInfo(legacyNetworkType))) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * A null NetworkInfo, as returned for an absent network, counts as not connected.
     */
    private static boolean isNetworkConnected(NetworkInfo networkInfo) {
        return networkInfo != null && networkInfo.isConnected();
    }

    public interface ConnectivityListener {

        void onConnectionChanged();
    }
}
