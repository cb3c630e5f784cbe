/*
 * Downloads a url into a temp file named by the hex digest of the url, so the same url always maps
 * to the same temp file and a resumed download writes into it again. The digest is SHA-256, or MD5
 * where SHA-256 is unavailable, and one instance is shared by all tasks under a lock. No file name
 * is requested, so the download step takes the name from the reply's Content-Disposition or the
 * last segment of the url.
 */
package com.cyrevia.fileslib.download;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * BaseDownloadTask that names the temp file by a digest of the url.
 */
public final class HashedNameDownloadTask extends BaseDownloadTask {
    /**
     * One MessageDigest shared by all instances; uses of it synchronize on it.
     */
    private static final MessageDigest digest;

    private String url;

    static {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            try {
                md = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e1) {
                throw new RuntimeException(e1);
            }
        }
        digest = md;
    }

    public HashedNameDownloadTask(DownloadCallback callback, String url) {
        super(callback);
        this.url = url;
    }

    @Override
    public final TaskResult doExecute(long offset) throws IOException {
        final String fileName = hashName(url);
        return download(null, fileName, url, offset);
    }

    private static String hashName(String uriData) {
        String result = "DEFAULT";
        try {
            final byte[] input = uriData.getBytes("UTF-8");
            byte[] digested;
            synchronized (digest) {
                digested = digest.digest(input);
            }

            if (digested != null) {
                final StringBuilder sb = new StringBuilder(digested.length * 2);
                for (byte b : digested) {
                    // Integer.toHexString drops leading zeros, so a byte such as 0x0a would give
                    // "a"; padding keeps two characters per byte, 64 for SHA-256.
                    if ((b & 0xF0) == 0) {
                        sb.append('0');
                    }
                    sb.append(Integer.toHexString(b & 0xFF));
                }
                result = sb.toString();
            } else {
                result = "null";
            }
        } catch (UnsupportedEncodingException e) {
            //default
        }
        return result;
    }
}
