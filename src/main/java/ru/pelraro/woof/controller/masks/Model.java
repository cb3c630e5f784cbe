/*
 * Describes the engine archive in the list answer, with the same archive, etag and CRC fields as a
 * mask, plus lastModified. installMasks installs it before any mask, using the engine directory.
 * Equality and hashing use archive, etag and lastModified, while crc32 takes no part, so two
 * models differing only in CRC compare equal.
 */
package ru.pelraro.woof.controller.masks;

import ru.pelraro.woof.util.Gsonable;

public class Model implements ArchiveInfo, Gsonable {
    private String archive;
    private String etag;
    private String crc32;
    private long lastModified;

    @Override
    public final String getArchive() {
        return archive;
    }

    @Override
    public final String getEtag() {
        return etag;
    }

    @Override
    public final String getCrc32() {
        return crc32;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Model model = (Model) o;

        if (lastModified != model.lastModified) return false;
        if (archive != null ? !archive.equals(model.archive) : model.archive != null)
            return false;
        return etag != null ? etag.equals(model.etag) : model.etag == null;

    }

    @Override
    public int hashCode() {
        int result = archive != null ? archive.hashCode() : 0;
        result = 31 * result + (int) (lastModified ^ (lastModified >>> 32));
        result = 31 * result + (etag != null ? etag.hashCode() : 0);
        return result;
    }

}
