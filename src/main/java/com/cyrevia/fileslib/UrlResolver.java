/*
 * Turns a base into a URL and a file name into a path.
 */
package com.cyrevia.fileslib;

public interface UrlResolver {
    String resolveUrl(String base);

    String resolvePath(String fileName);
}
