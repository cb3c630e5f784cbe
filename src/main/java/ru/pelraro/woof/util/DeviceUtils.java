/*
 * Compares the running SDK level with the Lollipop, Marshmallow and Nougat version codes; each
 * check is true on that release and any later one.
 */
package ru.pelraro.woof.util;

import android.os.Build;

public final class DeviceUtils {
    public static boolean isAtLeastMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isAtLeastLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isAtLeastNougat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
