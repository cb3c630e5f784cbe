/*
 * Reports a filter result either as a path string, or as bytes with a cache id, or reports
 * failure.
 */
package ru.pelraro.woof.editor.filters;

public interface FilterCallback {
    void onLoaded(String picturePath, Filter filter);

    void onLoaded(byte[] picturePath, Filter filter, String cacheUuid);

    void onFailed();
}
