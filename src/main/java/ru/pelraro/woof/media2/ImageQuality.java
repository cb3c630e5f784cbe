/*
 * Three image sizes a load can ask for: tiny thumbnail, full thumbnail and original.
 */
package ru.pelraro.woof.media2;

public enum ImageQuality {
    TINY_THUMBNAIL,
    MAX_THUMBNAIL,
    ORIGINAL
}
