/*
 * Lookup contract for snap-to-story link rows by snap id, story id, or both.
 */
package ru.pelraro.woof.dao;

import java.util.List;

public interface SnapIdToStoryIdQueries {

    List<SnapIdToStoryId> findBySnapId(long snapId);

    List<SnapIdToStoryId> findByStoryId(long storyId);

    SnapIdToStoryId findBySnapIdAndStoryId(long snapId, long storyId);
}
