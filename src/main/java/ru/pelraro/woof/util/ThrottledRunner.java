/*
 * Coalesces bursts of requests so an action runs on the UI thread at most once per delay window.
 * The first execute posts the task; calls made while it is pending only raise the counter. After
 * the run, a follow-up waits 2000 ms, or no time when runImmediately was set, then clears the
 * counter and runs once more if more calls came in.
 */
package ru.pelraro.woof.util;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import ru.pelraro.ui.thread.ReleaseUtils;

public final class ThrottledRunner {
    final AtomicInteger pendingCount;
    final Runnable action;
    final int delayMillis;
    final AtomicBoolean runImmediately;

    private final Runnable scheduledTask;

    public ThrottledRunner(Runnable action) {
        this.pendingCount = new AtomicInteger(0);
        this.runImmediately = new AtomicBoolean();
        this.delayMillis = 2000;
        this.action = action;
        this.scheduledTask = new Runnable() {
            Runnable followUpTask = new Runnable() {
                @Override
                public final void run() {
                    // Example: five execute calls leave the count at 5, so after the delay it is
                    // reset to 0 and execute posts one more run.
                    if (ThrottledRunner.this.pendingCount.getAndSet(0) > 1) {
                        ThrottledRunner.this.execute();
                    }
                }
            };

            @Override
            public final void run() {
                ThrottledRunner.this.action.run();
                ReleaseUtils.postDelayed(this.followUpTask,
                        ThrottledRunner.this.runImmediately.getAndSet(false) ? 0L : (long) ThrottledRunner.this.delayMillis);
            }
        };
    }

    public final boolean execute() {
        // Only the call that finds the counter at 0 posts the task; the rest return false.
        if (this.pendingCount.getAndIncrement() > 0) {
            return false;
        }
        ReleaseUtils.runOnUiThread(this.scheduledTask);
        return true;
    }
}
