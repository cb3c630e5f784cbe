package ru.pelraro.util;

import android.util.Log;

import net.hockeyapp.crash.CrashManager;

/**
 * Reports a fault that the app has handled: it is logged and saved as a silent crash report, which
 * CrashManager sends at once.
 */
public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void report(Throwable throwable) {
        Log.w("ErrorReporter", throwable);
        CrashManager.saveException(throwable, true);
    }
}
