/*
 * Declares no query methods at all for Recent.
 */
package ru.pelraro.woof.dao;

public interface RecentQueries {

}
