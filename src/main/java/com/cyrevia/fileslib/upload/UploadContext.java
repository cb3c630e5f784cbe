/*
 * Holds a single DownloadManager reference in the public final field app.
 */
package com.cyrevia.fileslib.upload;

import com.cyrevia.fileslib.DownloadManager;

public final class UploadContext {
    public final DownloadManager app;

    public UploadContext(DownloadManager refiner) {
        app = refiner;
    }
}
