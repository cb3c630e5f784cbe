package ru.pelraro.woof;

import ru.pelraro.woof.media2.MediaItem;

/**
 * Keeps the stored media of messages in line with the server.
 */
public interface MediaMessageUpdater {
    /** The item's file is gone on the server: its stored media is dropped, so it is no longer loaded or shown. */
    void markMissing(MediaItem<?> item);
}
