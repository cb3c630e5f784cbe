package ru.pelraro.woof.loader;

import ru.pelraro.woof.util.Gsonable;

/**
 * Snap file metadata as the snap_file_info_url answer gives it; status 200 means ready, 204 not
 * yet.
 */
class SnapFileInfo implements Gsonable {

    int status;
    int width;
    int height;
    String created;
    String expires;
    Link[] links;

    static final class Link implements Gsonable {
        String dlink;
        String mime;
    }
}
