package com.cyrevia.fileslib;

/**
 * Signs a files-service URL for the HTTP method it will be sent with, returning the URL to send.
 */
public interface UrlSigner {
    String signGet(String url);

    String signPost(String url);
}
