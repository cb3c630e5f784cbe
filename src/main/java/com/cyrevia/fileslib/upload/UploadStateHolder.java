/*
 * Keeps the upload URLs and the original-source flag in memory for an UploadCallbacks
 * implementation. The methods are final, so a subclass only supplies signing and response
 * handling.
 */
package com.cyrevia.fileslib.upload;

public abstract class UploadStateHolder implements UploadCallbacks {
    private String storageUrl;
    private String completeUrl;
    /**
     * Once markOriginal sets this flag, nothing in this class resets it.
     */
    private boolean original;

    @Override
    public final String getStorageUrl() {
        return storageUrl;
    }

    @Override
    public final String getCompleteUrl() {
        return completeUrl;
    }

    @Override
    public final void setUrls(String storageUrl, String completeUrl) {
        this.storageUrl = storageUrl;
        this.completeUrl = completeUrl;
    }

    @Override
    public final void clearUrls() {
        storageUrl = null;
        completeUrl = null;
    }

    @Override
    public final boolean isOriginal() {
        return original;
    }

    @Override
    public final void markOriginal() {
        original = true;
    }
}
