/*
 * Describes a task by an optional base URL, with nested subclasses for download and upload. The
 * private constructors keep subclasses to the classes nested here. DownloadSpec.createFactory
 * returns a factory that builds a download task from a URL, passing the base URL only when one is
 * set.
 */
package com.cyrevia.fileslib;

import com.cyrevia.fileslib.download.BaseDownloadTask;
import com.cyrevia.fileslib.download.DownloadCallback;
import com.cyrevia.fileslib.download.IcqDownloadTask;
import com.cyrevia.fileslib.upload.UploadSource;

public abstract class TaskSpec {
    public final String baseUrl;

    private TaskSpec(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    private TaskSpec() {
        this.baseUrl = null;
    }

    public interface TaskFactory {
        BaseDownloadTask create(DownloadCallback callback);
    }

    public static final class DownloadSpec extends TaskSpec {
        public DownloadSpec(String baseUrl) {
            super(baseUrl);
        }

        public DownloadSpec() {
            super();
        }

        public final TaskFactory createFactory(final String url) {
            return new TaskFactory() {
                @Override public final BaseDownloadTask create(DownloadCallback callback) {
                    // The task constructor is chosen by whether baseUrl is null.
                    return baseUrl == null
                            ? new IcqDownloadTask(callback, url)
                            : new IcqDownloadTask(callback, url, baseUrl);
                }
            };
        }
    }

    public static final class UploadSpec extends TaskSpec {
        UploadSpec() {
        }

        public UploadSpec(String baseUrl) {
            super(baseUrl);
        }

        /**
         * Public mutable field that neither constructor sets.
         */
        public UploadSource uploadTask;
    }
}
