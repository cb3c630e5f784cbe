/*
 * Builds a download task for one hashed name, but only from specs without a base URL. create
 * throws IllegalArgumentException when the spec has baseUrl set; otherwise it wraps the callback
 * and hashed name in a new task.
 */
package com.cyrevia.fileslib;

import com.cyrevia.fileslib.download.BaseDownloadTask;
import com.cyrevia.fileslib.download.DownloadCallback;
import com.cyrevia.fileslib.download.HashedNameDownloadTask;

public final class HashedNameTaskFactory implements TaskSpec.TaskFactory {
    final TaskSpec.DownloadSpec spec;
    final String hashedName;

    public HashedNameTaskFactory(TaskSpec.DownloadSpec spec, String hashedName) {
        this.spec = spec;
        this.hashedName = hashedName;
    }

    @Override public final BaseDownloadTask create(DownloadCallback callback) {
        if (spec.baseUrl != null)
            throw new IllegalArgumentException("urlBase parameter is not supported by tasks with full URL");
        return new HashedNameDownloadTask(callback, hashedName);
    }
}
