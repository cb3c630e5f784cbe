/*
 * Lets a task report its id, progress and outcome, and be asked whether to run or retry.
 */
package com.cyrevia.fileslib;

public interface Callback {
    long getId();
    void onProgress(int progress);
    boolean isActive();
    void onCancelled();
    void onFailed();
    void onFinished();

    boolean shouldRetry();
    void onFatalError();
}
