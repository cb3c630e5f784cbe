package ru.pelraro.woof.util;

import android.app.Activity;
import android.content.Context;

public final class ConnectionUtils {
    public static boolean isContextAlive(Context context) {
        if (!(context instanceof Activity)) {
            return true;
        }
        return !((Activity) context).isDestroyed();
    }
}
