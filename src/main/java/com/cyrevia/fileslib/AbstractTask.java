/*
 * Base class for a task run by DownloadRunnable. execute binds the environment, opens a journal
 * file for the callback's id, and passes the saved byte offset to doExecute, which subclasses
 * implement. While working, subclasses call reportProgress. It stores the offset in the journal on
 * every call and forwards progress to the callback at most about once every 500 ms, except that
 * 100 is never delayed. A rerun can resume from the last offset written.
 */
package com.cyrevia.fileslib;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public abstract class AbstractTask<H extends Callback> {
    public enum TaskResult { restart, completed, fail, fatality, cancelled }

    private Journal journal;
    /**
     * -1 means no journal is open yet. A callback id of -1 disables journaling altogether.
     */
    private long journalId = -1;
    protected DownloadManager environment;
    protected H callback;
    private long lastProgressTime;
    protected int lastProgress;

    public AbstractTask(H callback) {
        this.callback = callback;
    }

    /**
     * Returns true for any id other than -1, even when the file could not be created, so callers
     * also check journalValid. Calling again with the same id keeps the existing setup.
     */
    private boolean openJournal(final long id) {
        boolean result = false;
        if (id != -1) {
            result = true;
            if (journalId != id) {
                final File directory = environment.getDirectory();
                journal.journalId = id;
                final File journalDir = new File(directory, "wooden_journal");
                journalDir.mkdirs();
                // Id 42, for example, gives "42.jnl" in a subdirectory of the environment's
                // directory.
                journal.journalFile = new File(journalDir, String.valueOf(id) + ".jnl");
                try {
                    journal.journalValid = journal.journalFile.exists() || journal.journalFile.createNewFile();
                } catch (IOException e) {
                    journal.journalValid = false;
                }
                journalId = id;
            }
        }
        return result;
    }

    protected final void writeJournal(final long position) {
        if (openJournal(callback.getId()) && journal.journalValid) {
            DataOutputStream out = null;
            try {
                // Each write truncates the file, so it holds exactly two longs (16 bytes).
                out = new DataOutputStream(new FileOutputStream(journal.journalFile));
                out.writeLong(position);
                out.writeLong(position); // to verify file consistency
                out.flush();
                out.close();
            } catch (IOException e) {
                if (out != null)
                    try {
                        out.close();
                    } catch (IOException ignore) {
                    }
            } finally {
                if (out != null)
                    try {
                        out.close();
                    } catch (IOException ignore) {
                    }
            }
        }
    }

    protected final OkHttpClient getHttpClient() {
        return environment.getHttpClient();
    }

    protected final String getUserAgent() {
        return environment.getBaseUrl();
    }

    public final TaskResult execute(DownloadManager environment) throws IOException {
        this.environment = environment;
        // A fresh journal and a journalId of -1 force openJournal to redo its setup on every run,
        // including retries.
        this.journal = new Journal();
        journalId = -1;
        // Starts at offset 0 when the id is -1. Otherwise getValue also gives 0 for a missing or
        // inconsistent journal.
        return doExecute(openJournal(callback.getId()) ? journal.getValue() : 0);
    }

    public abstract TaskResult doExecute(final long offset) throws IOException;

    public void finish() {
        callback.onFinished();
    }

    public final void markFailed() {
        callback.onFailed();
    }

    protected final void reportProgress(long offset, int progress) {
        writeJournal(offset);

        // Values other than 100 pass only when more than 500 ms have gone by since the last one
        // that passed. With calls 300 ms apart, roughly every second call gets through.
        if (progress != 100) {
            if (nowMillis() - lastProgressTime > 500) {
                lastProgressTime = nowMillis();
            } else {
                return;
            }
        }

        // Equal consecutive values are dropped, so a repeated 100 reaches the callback once.
        if (lastProgress != progress) {
            callback.onProgress(progress);
            lastProgress = progress;
        }
    }

    private static long nowMillis() {
        // nanoTime is monotonic, so wall-clock changes don't disturb the interval check.
        return TimeUnit.NANOSECONDS.toMillis(System.nanoTime());
    }

    
    protected final void log(String message) {
        environment.getLogger().info(message);
    }

    protected final void logError(String message, Exception e) {
        environment.getLogger().error(message, e);
    }
}
