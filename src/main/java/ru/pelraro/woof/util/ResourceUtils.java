/*
 * Reads framework resources by name: whether the device shows an on-screen navigation bar, and a
 * system dimension in pixels.
 */
package ru.pelraro.woof.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

public final class ResourceUtils {

    /**
     * Null until the first call, then holds the answer for the whole process, whichever Context is
     * passed later.
     */
    private static Boolean hasNavigationBarCache;

    public static boolean hasNavigationBar(Context context) {
        if (hasNavigationBarCache != null) {
            return hasNavigationBarCache;
        }

        boolean result;
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the framework has no such resource, which sends the check
        // to the hardware keys instead.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id != 0) {
            result = resources.getBoolean(id);
        } else {
            boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
            // With no menu key, a bar is assumed unless both back and home keys exist, e.g. back
            // and home present gives false, no home key gives true.
            result = !hasMenuKey && (!hasBackKey || !hasHomeKey);
        }

        hasNavigationBarCache = result;
        return result;
    }

    public static int getDimenPixelSize(Context context,
                                        String resourceName) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(resourceName, "dimen", "android");
        // A missing dimension gives 0 rather than an exception.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
