package ru.pelraro.util;

import android.os.Debug;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import ru.pelraro.woof.util.Logger;

/**
 * The debug toggle "dump on OOM": while it is on, an out-of-memory crash first writes a heap dump
 * next to the logs.
 */
public final class FeatureToggles {
    private static volatile boolean dumpOnOom;
    private static boolean handlerInstalled;

    private FeatureToggles() {
    }

    public static synchronized void enable() {
        dumpOnOom = true;
        if (!handlerInstalled) {
            handlerInstalled = true;
            final Thread.UncaughtExceptionHandler next = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable throwable) {
                    if (dumpOnOom && isOutOfMemory(throwable)) {
                        dumpHeap();
                    }
                    if (next != null) {
                        next.uncaughtException(thread, throwable);
                    }
                }
            });
        }
    }

    public static void disable() {
        dumpOnOom = false;
    }

    static boolean isOutOfMemory(Throwable throwable) {
        for (Throwable t = throwable; t != null; t = t.getCause()) {
            if (t instanceof OutOfMemoryError) {
                return true;
            }
        }
        return false;
    }

    private static void dumpHeap() {
        File dir = Logger.getLogDir();
        dir.mkdirs();
        try {
            Debug.dumpHprofData(new File(dir, "oom-" + System.currentTimeMillis() + ".hprof").getAbsolutePath());
        } catch (IOException | RuntimeException e) {
            Log.e("FeatureToggles", "Heap dump failed", e);
        }
    }
}
