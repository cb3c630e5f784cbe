/*
 * Static helpers around one Handler bound to the main looper. Thread checks report misuse to
 * ErrorReporter rather than throwing, and the other helpers run or schedule Runnables on the UI
 * thread.
 */
package ru.pelraro.ui.thread;

import android.os.Handler;
import android.os.Looper;

import ru.pelraro.util.ErrorReporter;

public final class ReleaseUtils {

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void assertUiThread() {
        if (!isUiThread()) {
            ErrorReporter.report(new IllegalStateException("Method should be called from UI thread."));
        }
    }

    public static void assertNotUiThread() {
        if (isUiThread()) {
            ErrorReporter.report(new IllegalStateException("Method should not be called from UI thread."));
        }
    }

    public static boolean isUiThread() {
        return mainHandler.getLooper().getThread() == Thread.currentThread();
    }

    /**
     * Runs inline when already on the UI thread, so the runnable finishes before this returns;
     * post, by contrast, always queues.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (isUiThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static void post(Runnable runnable) {
        postDelayed(runnable, 0L);
    }

    public static void postDelayed(Runnable runnable, long delay) {
        mainHandler.postDelayed(runnable, delay);
    }

    public static void postAtTime(Runnable runnable, long uptimeMillis) {
        mainHandler.postAtTime(runnable, uptimeMillis);
    }

    /**
     * Removes pending posts of this exact Runnable instance from the shared handler, including any
     * queued by runOnUiThread.
     */
    public static void removeCallbacks(Runnable runnable) {
        mainHandler.removeCallbacks(runnable);
    }

}
