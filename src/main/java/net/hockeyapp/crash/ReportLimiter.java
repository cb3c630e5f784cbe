package net.hockeyapp.crash;

import android.os.SystemClock;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps a repeating fault from flooding the crash service: the same fault (its class and the place
 * it was thrown from) is saved at most MAX_REPORTS times an hour.
 */
final class ReportLimiter {
    static final int MAX_REPORTS = 5;
    static final long PERIOD_MS = 60 * 60 * 1000L;

    private static final Map<String, ArrayDeque<Long>> reportTimes = new HashMap<>();

    private ReportLimiter() {
    }

    /** Counts this report; true when its fault has already been saved MAX_REPORTS times in the period. */
    static synchronized boolean isLimitExceeded(Throwable throwable) {
        StackTraceElement[] trace = throwable.getStackTrace();
        String key = throwable.getClass().getName() + (trace.length > 0 ? "@" + trace[0] : "");
        long now = SystemClock.elapsedRealtime();
        ArrayDeque<Long> times = reportTimes.get(key);
        if (times == null) {
            times = new ArrayDeque<>();
            reportTimes.put(key, times);
        }
        while (!times.isEmpty() && now - times.peekFirst() >= PERIOD_MS) {
            times.pollFirst();
        }
        if (times.size() >= MAX_REPORTS) {
            return true;
        }
        times.addLast(now);
        return false;
    }
}
