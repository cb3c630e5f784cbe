/*
 * Describes one downloadable zip: its relative path, expected etag and hex CRC-32.
 */
package ru.pelraro.woof.controller.masks;

public interface ArchiveInfo {
    String getCrc32();

    String getArchive();

    String getEtag();
}
