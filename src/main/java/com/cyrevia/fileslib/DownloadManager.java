/*
 * Supplies tasks with shared storage, HTTP client, executor, logger and URL settings.
 */
package com.cyrevia.fileslib;

import java.io.File;
import java.util.concurrent.ExecutorService;

import okhttp3.OkHttpClient;

public interface DownloadManager {

    String getSavePath();

    String getBaseUrl();

    OkHttpClient getHttpClient();

    ExecutorService getExecutor();

    File getDirectory();

    TaskLogger getLogger();
}
