/*
 * Declares a lookup of a single ChatInfo by its sn.
 */
package ru.pelraro.woof.dao;

public interface ChatInfoQueries {
    ChatInfo findBySn(String sn);
}
