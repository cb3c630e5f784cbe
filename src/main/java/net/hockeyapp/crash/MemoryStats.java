package net.hockeyapp.crash;

import android.os.Debug;

import java.util.Locale;

/**
 * The memory figures put into an out-of-memory report.
 */
final class MemoryStats {
    private MemoryStats() {
    }

    static String describe() {
        Runtime runtime = Runtime.getRuntime();
        long used = runtime.totalMemory() - runtime.freeMemory();
        return String.format(Locale.US, "heap used %d KB of %d KB (max %d KB), native heap %d KB of %d KB",
                used / 1024, runtime.totalMemory() / 1024, runtime.maxMemory() / 1024,
                Debug.getNativeHeapAllocatedSize() / 1024, Debug.getNativeHeapSize() / 1024);
    }
}
