/*
 * Tracks the device's network type and tells subscribed listeners whether it is connected.
 * updateNetworkState reduces the system's connectivity info to one of the NetworkType codes. Only
 * a change of that code bumps changeCount and calls notifyListeners, which subclasses may override
 * to change delivery. connectivityManager is package-private and must be set before
 * updateNetworkState, which dereferences it.
 */
package ru.pelraro.woof.controller.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.util.concurrent.atomic.AtomicInteger;

import ru.pelraro.event.listener.Broadcaster;
import ru.pelraro.event.listener.Subscription;
import ru.pelraro.event.listener.SynchronizedListenerList;
import ru.pelraro.util.ErrorReporter;

public class EventSource {

    public static interface EventSourceListener {
        public void onConnectivityChanged(boolean connected);
    }

    public static final class NetworkType {

        /**
         * Codes start at 1, so the int field default of 0 matches none of them.
         */
        public static final int TYPE_NONE = 1;
        public static final int TYPE_WIFI = 2;
        public static final int TYPE_MOBILE = 3;
        public static final int TYPE_ROAMING = 4;

        private static final int[] TYPES = new int[]{
                TYPE_NONE,
                TYPE_WIFI,
                TYPE_MOBILE,
                TYPE_ROAMING
        };

        protected NetworkType() {
        }
    }

    public final AtomicInteger changeCount = new AtomicInteger();
    private final Broadcaster<EventSourceListener> listeners = new SynchronizedListenerList<EventSourceListener>(EventSourceListener.class);

    /**
     * Starts at 0, which is not TYPE_NONE, so isConnected() reports true until the first update;
     * that first update always counts as a change and notifies listeners.
     */
    public int currentNetworkType;

    public final boolean updateNetworkState() {
        // On API 21 and above every network is inspected; if that path throws a
        // NullPointerException it is reported and the method falls through to the active-network
        // check below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                int currentType = NetworkType.TYPE_NONE;
                Network[] networks = connectivityManager.getAllNetworks();
                if (networks != null) {
                    // Each available and connected network overwrites currentType, so when several
                    // qualify the last one in the array decides: wifi followed by mobile gives
                    // TYPE_MOBILE.
                    for (Network network : networks) {
                        if (network != null) {
                            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                            if (networkInfo == null) {
                                continue;
                            }
                            if (networkInfo.isAvailable() && networkInfo.isConnected()) {
                                // Info is fetched again because state can change between calls; if
                                // the network dropped in the meantime the result is TYPE_NONE.
                                networkInfo = connectivityManager.getNetworkInfo(network);
                                if (networkInfo != null && networkInfo.isConnected()) {
                                    // Wifi is checked before roaming, so a wifi network is
                                    // TYPE_WIFI even if it reports roaming.
                                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                                        currentType = NetworkType.TYPE_WIFI;
                                    } else if (networkInfo.isRoaming()) {
                                        currentType = NetworkType.TYPE_ROAMING;
                                    } else {
                                        currentType = NetworkType.TYPE_MOBILE;
                                    }
                                } else {
                                    currentType = NetworkType.TYPE_NONE;
                                }
                            }
                        }
                    }
                }
                if (currentNetworkType != currentType) {
                    currentNetworkType = currentType;
                    onNetworkTypeChanged();
                }
                return isConnected();
            } catch (NullPointerException e) {
                ErrorReporter.report(e);
            }
        }

        int currentType = NetworkType.TYPE_NONE;
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                currentType = NetworkType.TYPE_WIFI;
            } else if (netInfo.isRoaming()) {
                currentType = NetworkType.TYPE_ROAMING;
            } else {
                currentType = NetworkType.TYPE_MOBILE;
            }
        } else {
            currentType = NetworkType.TYPE_NONE;
        }
        if (currentNetworkType != currentType) {
            currentNetworkType = currentType;
            onNetworkTypeChanged();
        }
        return isConnected();
    }

    private void onNetworkTypeChanged() {
        changeCount.incrementAndGet();
        notifyListeners();
    }

    public void notifyListeners() {
        listeners.getProxy().onConnectivityChanged(isConnected());
    }

    public final boolean isConnected() {
        return currentNetworkType != NetworkType.TYPE_NONE;
    }

    public final Subscription addListener(EventSourceListener listener) {
        return listeners.subscribe(listener);
    }

    Context context;
    WifiManager wifiManager;
    ConnectivityManager connectivityManager;

}
