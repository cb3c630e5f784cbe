/*
 * Callbacks an upload task uses to persist storage and completion URLs, sign URLs, judge and apply
 * the final response, and track whether the original source is required.
 */
package com.cyrevia.fileslib.upload;

import com.cyrevia.fileslib.Callback;
import com.cyrevia.fileslib.UrlSigner;
import com.cyrevia.fileslib.upload.dto.UploadResponse;

public interface UploadCallbacks extends Callback {
    void setUrls(String uploadUrl, String completeUrl);

    void applyResponse(UploadResponse response, UploadSource uploadSource);

    boolean isSuccessful(UploadResponse response);

    UrlSigner getUrlSigner();

    String getStorageUrl();

    String getCompleteUrl();

    void clearUrls();

    boolean isOriginal();

    void markOriginal();
}
