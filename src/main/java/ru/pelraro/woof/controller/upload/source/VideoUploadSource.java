/*
 * Uploads a video file as a plain file source whose query parameters mark it as type "pts" with
 * the caller's duration; reading and sizing come from FileUploadSource.
 */
package ru.pelraro.woof.controller.upload.source;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public final class VideoUploadSource extends FileUploadSource {
    private int duration;

    public VideoUploadSource(File file, int duration) {
        super(file);
        this.duration = duration;
    }

    @Override
    public final List<QueryParam> getQueryParams() {
        return Arrays.asList(new QueryParam("type", "pts"),
                new QueryParam("duration", duration));
    }
}
