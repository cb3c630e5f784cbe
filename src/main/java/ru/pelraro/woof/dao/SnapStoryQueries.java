/*
 * Contract for finding one story by local id or by sn.
 */
package ru.pelraro.woof.dao;

public interface SnapStoryQueries {
    SnapStory findById(long id);

    SnapStory findBySn(String sn);
}
