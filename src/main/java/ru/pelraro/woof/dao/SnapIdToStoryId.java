/*
 * One row linking a snap id to a story id.
 */
package ru.pelraro.woof.dao;

public class SnapIdToStoryId {

    long id;

    public long storyId;

    public long snapId;
}
