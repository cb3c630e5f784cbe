/*
 * Persists a media item by passing its Media object to update on the DAO that controller returns
 * for it, so changes made through MediaItem's setters are written back; controller must be
 * assigned before save.
 */
package ru.pelraro.woof.media2;

import ru.pelraro.woof.controller.storage.DaoManager;
import ru.pelraro.woof.dao.Media;

public class MediaStoreBase {

    DaoManager controller;

    public void save(MediaItem mediaItem) {
        final Media media = mediaItem.media;
        ((com.b.a.a.a.a.Table) controller.getMediaDao(media)).update(media);
    }

}
