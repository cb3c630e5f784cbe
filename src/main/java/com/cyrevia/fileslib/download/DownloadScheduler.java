/*
 * Wraps a BaseDownloadTask in a DownloadRunnable bound to the manager and submits it to the
 * manager's executor, returning the Future of that run.
 */
package com.cyrevia.fileslib.download;

import com.cyrevia.fileslib.DownloadManager;
import com.cyrevia.fileslib.DownloadRunnable;

import java.util.concurrent.Future;

public final class DownloadScheduler {

    private final DownloadManager manager;

    public DownloadScheduler(DownloadManager manager) {
        this.manager = manager;
    }

    public final Future<?> submit2(final BaseDownloadTask task) {
        final DownloadRunnable runnable = new DownloadRunnable(manager, task);
        return manager.getExecutor().submit(runnable);
    }

}
