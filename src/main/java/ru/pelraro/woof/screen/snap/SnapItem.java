/*
 * Adapter item pairing a Snap with its SnapStory. Each instance draws a process-wide id and
 * answers media queries from the snap's fields.
 */
package ru.pelraro.woof.screen.snap;

import java.util.concurrent.atomic.AtomicLong;

import ru.pelraro.woof.dao.Snap;
import ru.pelraro.woof.dao.SnapStory;
import ru.pelraro.woof.media2.MediaItem;

public class SnapItem extends MediaItem<Snap> implements SnapInfo {

    private static final AtomicLong idSequence = new AtomicLong();

    /**
     * The counter starts at zero and is incremented before use, so the first item gets 1; the
     * adapter uses this value as its stable item id.
     */
    final long id = idSequence.incrementAndGet();

    public final Snap snap;

    public final SnapStory snapStory;

    public SnapItem(Snap snap, SnapStory snapStory) {
        super(snap);
        this.snap = snap;
        this.snapStory = snapStory;
    }

    @Override
    public final boolean supportsPreview() {
        // True only when serverId equals Long.MAX_VALUE.
        return snap.serverId == Long.MAX_VALUE;
    }

    @Override
    public final String getDescription2() {
        return getTitle2();
    }

    /**
     * A reported snap is named by its author and its server id.
     */
    @Override
    public final String getSn() {
        return snap.ownerSn;
    }

    @Override
    public final Long getSnapId() {
        // Autoboxes the primitive serverId into a Long.
        return snap.serverId;
    }

    @Override
    public final boolean hasThumbnail() {
        return true;
    }

    @Override
    public final boolean isAnimated() {
        return true;
    }
}
