/*
 * Two context checks: isContextAlive treats only a destroyed Activity as dead, so any other
 * context counts as alive; isOnline reports whether an active network exists and is connected.
 */
package ru.pelraro.woof.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class ConnectionUtils {
    public static boolean isContextAlive(Context context) {
        if (!(context instanceof Activity)) {
            return true;
        }
        return !((Activity) context).isDestroyed();
    }

    /** Whether a network connection is up. */
    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and a missing active network both give false.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
