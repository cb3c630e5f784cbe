/*
 * Turns each snap query into a WHERE fragment with string arguments for the snap DAO, casting
 * single-row results to Snap.
 */
package ru.pelraro.woof.dao;

import java.util.List;

public class SnapQueries_Impl_ implements SnapQueries {
    private final Snap_Dao_ dao;

    public SnapQueries_Impl_(Snap_Dao_ daoDao) {
        this.dao = daoDao;
    }

    @Override
    public final Snap findById(long id) {
        return (Snap)dao.querySingle("ID = ?", new String[]{ String.valueOf(id) });
    }

    @Override
    public final List<Snap> listByStoryId(long storyId) {
        return dao.query("STORY_ID = ? ORDER BY SERVER_ID ASC", new String[]{ String.valueOf(storyId) });
    }

    @Override
    public final Snap findLatestByStoryId(long storyId) {
        // The highest SERVER_ID wins: server ids 5, 9 and 7 give the snap with 9.
        return (Snap)dao.querySingle("STORY_ID = ? ORDER BY SERVER_ID DESC LIMIT 1", new String[]{ String.valueOf(storyId) });
    }

    @Override
    public final Snap findByServerIdAndStoryId(long storyId, long serverId) {
        // Arguments follow the placeholder order, server id then story id, which is the reverse of
        // the parameter order.
        return (Snap)dao.querySingle("SERVER_ID = ? AND STORY_ID = ?", new String[]{ String.valueOf(serverId), String.valueOf(storyId) });
    }

    @Override
    public final List<Snap> listStoryTails() {
        // Picks each snap referenced as some story's TAIL_SNAP_ID, newest server id first.
        return dao.query("ID in (SELECT SNAP_STORY.TAIL_SNAP_ID FROM SNAP_STORY) ORDER BY SNAP.SERVER_ID DESC", new String[]{  });
    }

    @Override
    public final List<Snap> listExpiredBefore(long date) {
        // Arguments are always strings, so the cast forces a numeric comparison; it is strictly
        // less than, so a snap expiring exactly at date is left out.
        return dao.query("EXPIRATION_DATE < CAST(? AS INTEGER)", new String[]{ String.valueOf(date) });
    }

    @Override
    public final List<Snap> listUnsent() {
        // Unsent means SERVER_ID still holds its default of 0.
        return dao.query("SERVER_ID = 0", new String[]{  });
    }
}
