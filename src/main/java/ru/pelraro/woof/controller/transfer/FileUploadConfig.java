package ru.pelraro.woof.controller.transfer;

import java.io.File;
import java.util.concurrent.ExecutorService;

import okhttp3.v;

import com.cyrevia.fileslib.FilesConfig;

import ru.pelraro.woof.controller.profile.Profile;
import ru.pelraro.woof.util.Logger;

final class FileUploadConfig implements FilesConfig {

    private final FileUploader uploader;

    FileUploadConfig(FileUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public final File getTempDir() {
        final File tmpDir;
        // A fixed folder under the app's private files directory, created on every call; an
        // existing folder is left as it is.
        tmpDir = new File(uploader.context.getFilesDir(), "files_upload_temp");
        tmpDir.mkdirs();
        return tmpDir;
    }

    @Override
    public final v getHttpClient() {
        return uploader.httpClientProvider.httpClient;
    }

    @Override
    public final ExecutorService getExecutor() {
        return uploader.executor;
    }

    @Override
    public final com.cyrevia.fileslib.FilesLogger getLogger() {
        return Logger.getInstance();
    }

    @Override
    public final String getUserAgent() {
        final Profile profile = uploader.profileProvider.getProfile();
        if(profile != null) {
            // The login is joined to the user agent with no separator. With no profile, only the
            // plain user agent is sent.
            return profile.credentials.getLogin() + uploader.userSession.getUserAgent();
        } else {
            return uploader.userSession.getUserAgent();
        }
    }

    @Override
    public final String getClientName() {
        return uploader.clientName;
    }
}
