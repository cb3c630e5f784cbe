package ru.pelraro.woof.dao;

/**
 * Looks up one ShowcaseChat by its sn string.
 */
public interface LiveChatHomeQueries {

    ShowcaseChat findBySn(String sn);

}
