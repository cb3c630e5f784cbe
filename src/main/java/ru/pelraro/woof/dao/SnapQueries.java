/*
 * Contract for looking up snaps by local id, story, server id, expiry time or send state.
 */
package ru.pelraro.woof.dao;

import java.util.List;

public interface SnapQueries {
    Snap findById(long id);
    List<Snap> listByStoryId(long storyId);
    Snap findLatestByStoryId(long storyId);
    /**
     * The story id comes first, then the server id.
     */
    Snap findByServerIdAndStoryId(long storyId, long serverId);
    List<Snap> listStoryTails();
    List<Snap> listExpiredBefore(long timestamp);
    List<Snap> listUnsent();
}
