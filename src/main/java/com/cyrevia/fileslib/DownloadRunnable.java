/*
 * Runs one task on a worker thread and executes it again while the result calls for a retry.
 * Exceptions are mapped to results: FileNotFoundException to fatality, any other IOException to
 * restart, and anything else to fail. executeResult then decides whether to loop. finish is called
 * once however run ends.
 */
package com.cyrevia.fileslib;

import com.cyrevia.util.ThrowableUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public final class DownloadRunnable implements Runnable {
    private final DownloadManager environment;
    private final AbstractTask task;
    /**
     * Counts fail results across all loop iterations of this runnable; restarts don't reset it.
     */
    private int failCount = 0;

    public DownloadRunnable(final DownloadManager environment, final AbstractTask task) {
        this.environment = environment;
        this.task = task;
    }

    @Override
    public final void run() {
        try {
            log("task running");
            // An inactive callback skips execution entirely, but finish still runs.
            if (task.callback.isActive()) {
                while (true) {
                    try {
                        log("task onStarted");
                        final AbstractTask.TaskResult result = task.execute(environment);
                        log("task executed");
                        if (!executeResult(result)) {
                            break;
                        }
                    } catch (FileNotFoundException e) {
                        log("task file not found exception: " + ThrowableUtils.getStackTraceString(e));
                        if (!executeResult(AbstractTask.TaskResult.fatality)) {
                            break;
                        }
                    } catch (IOException e) {
                        log("task IO exception: " + ThrowableUtils.getStackTraceString(e));
                        if (!executeResult(AbstractTask.TaskResult.restart)) {
                            break;
                        }
                    } catch (Throwable e) {
                        log("task unexpected error: " + ThrowableUtils.getStackTraceString(e));
                        if (!executeResult(AbstractTask.TaskResult.fail)) {
                            break;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // Catches whatever escapes the loop, such as an exception from isActive or from
            // executeResult called inside a catch block.
            task.markFailed();
            log("Some unexpected error: " + ThrowableUtils.getStackTraceString(e));
        } finally {
            task.finish();
        }
    }

    /**
     * Returns true to run the task again. On successive fails, failCount goes 0→1, 1→2 and 2→3,
     * and each of these is retried if shouldRetry allows. The fourth fail marks the task failed.
     */
    private boolean executeResult(final AbstractTask.TaskResult result) {
        log("task result: " + result.name());
        switch (result) {
            case fail:
                log("last return with fail for " + failCount + " times");
                if (failCount < 3) {
                    failCount++;
                } else {
                    task.markFailed();
                    return false;
                }
                // a failure under the limit is retried like a restart
            case restart:
                if (!task.callback.shouldRetry()) {
                    return false;
                }
                // Waits 3 seconds before the next attempt. An interrupt instead ends the loop as a
                // cancellation.
                try {
                    Thread.sleep(3000);
                    return true;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                task.callback.onCancelled();
                return false;
            case cancelled:
                task.callback.onCancelled();
                return false;
            case completed:
                return false;
            case fatality:
                task.callback.onFatalError();
                return false;
        }
        return true;
    }

    private void log(String message) {
        environment.getLogger().info(message);
    }
}
