/*
 * One entry of the masks list that Gson parses from the server JSON. It gives the archive path,
 * etag and hex CRC-32 used to download and check the mask, and an image path relative to the
 * list's base_url. Equality and hashing use only the name, so an updated mask with a new etag
 * still matches its older copy in sets and lists.
 */
package ru.pelraro.woof.controller.masks;

import java.io.Serializable;

import ru.pelraro.woof.util.Gsonable;

public class Mask implements Serializable, ArchiveInfo, Gsonable {
    public String name;
    String image; // partial url
    private String etag;
    private String crc32;

    private String archive;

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

        Mask mask = (Mask) o;

        return name.equals(mask.name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return "Mask{" +
                "name='" + name + '\'' +
                ", archive='" + archive + '\'' +
                '}';
    }
}
