/*
 * Adapts a FileUploader to the files library's DownloadManager interface. Settings are read from
 * the uploader's fields on each call, so values set after construction are picked up.
 */
package ru.pelraro.woof.controller.transfer;

import java.io.File;
import java.util.concurrent.ExecutorService;

import okhttp3.OkHttpClient;

import com.cyrevia.fileslib.DownloadManager;

import ru.pelraro.woof.controller.profile.Profile;
import ru.pelraro.woof.util.Logger;

final class FileUploadConfig implements DownloadManager {

    private final FileUploader uploader;

    FileUploadConfig(FileUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public final File getDirectory() {
        final File tmpDir;
        // Creates files_upload_temp under the app's private files directory. mkdirs returns false
        // when it already exists, and the directory is returned either way.
        tmpDir = new File(uploader.context.getFilesDir(), "files_upload_temp");
        tmpDir.mkdirs();
        return tmpDir;
    }

    @Override
    public final OkHttpClient getHttpClient() {
        return uploader.httpClientProvider.client;
    }

    @Override
    public final ExecutorService getExecutor() {
        return uploader.executor;
    }

    @Override
    public final com.cyrevia.fileslib.TaskLogger getLogger() {
        return Logger.getFileSharingLogger();
    }

    @Override
    public final String getBaseUrl() {
        final Profile profile = uploader.profileProvider.getProfile();
        // Without a profile, only the user agent is returned; with one, the login is put in front
        // of it with no separator.
        if(profile != null) {
            return profile.credentials.getLogin() + uploader.userSession.userAgent();
        } else {
            return uploader.userSession.userAgent();
        }
    }

    @Override
    public final String getSavePath() {
        return uploader.clientName;
    }
}
