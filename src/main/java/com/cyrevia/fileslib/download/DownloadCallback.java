/*
 * Callbacks BaseDownloadTask uses to report total size, content type, file name and the finished
 * file.
 */
package com.cyrevia.fileslib.download;

import com.cyrevia.fileslib.Callback;

import java.io.File;

public interface DownloadCallback extends Callback {
    void setTotalSize(long totalToDownload);
    void setContentType(String contentType);

    void setFileName(String fileName);
    void onFileReady(File file);
}
