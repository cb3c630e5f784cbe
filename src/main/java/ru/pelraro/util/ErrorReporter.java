package ru.pelraro.util;

import android.util.Log;

/**
 * Reports a fault that the app has handled: it is logged and handed to the sink that the app start
 * installs (WoofApplication saves it as a crash report, sent at the next start).
 */
public final class ErrorReporter {
    /** Where reported faults go after the log. */
    public interface Sink {
        void report(Throwable throwable);
    }

    private static volatile Sink sink;

    private ErrorReporter() {
    }

    public static void setSink(Sink reportSink) {
        sink = reportSink;
    }

    public static void report(Throwable throwable) {
        Log.w("ErrorReporter", throwable);
        Sink current = sink;
        if (current != null) {
            current.report(throwable);
        }
    }
}
