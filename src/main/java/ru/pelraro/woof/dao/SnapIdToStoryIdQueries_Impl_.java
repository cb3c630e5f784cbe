/*
 * Implements the lookups by turning each long into a string argument for a ? placeholder. It
 * passes the WHERE clause to the DAO's query method, or to querySingle for the combined lookup,
 * and casts or returns the result as given.
 */
package ru.pelraro.woof.dao;

import java.util.List;

public class SnapIdToStoryIdQueries_Impl_ implements SnapIdToStoryIdQueries {
    private final SnapIdToStoryId_Dao_ dao;

    public SnapIdToStoryIdQueries_Impl_(final SnapIdToStoryId_Dao_ dao) {
        this.dao = dao;
    }

    @Override
    public final SnapIdToStoryId findBySnapIdAndStoryId(long _snapId, long _storyId) {
        // Argument order must follow placeholder order: snapId 7 and storyId 3 give args "7", "3"
        // for SNAP_ID = 7 AND STORY_ID = 3.
        String[] args = new String[2];
        args[0] = String.valueOf(_snapId);
        args[1] = String.valueOf(_storyId);
        java.lang.Object result = dao.querySingle("SNAP_ID = ? AND STORY_ID = ?", args);
        return (SnapIdToStoryId) result;
    }

    @Override
    public final List<SnapIdToStoryId> findByStoryId(long _storyId) {
        String[] args = new String[1];
        args[0] = String.valueOf(_storyId);
        java.util.List<SnapIdToStoryId> result = dao.query("STORY_ID = ?", args);
        return result;
    }

    @Override
    public final List<SnapIdToStoryId> findBySnapId(long _snapId) {
        String[] args = new String[1];
        args[0] = String.valueOf(_snapId);
        java.util.List<SnapIdToStoryId> result = dao.query("SNAP_ID = ?", args);
        return result;
    }
}
