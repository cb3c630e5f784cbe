/*
 * Keeps a Recent_Dao_ reference but defines no queries that use it.
 */
package ru.pelraro.woof.dao;

public class RecentQueries_Impl_ implements RecentQueries {

	private final Recent_Dao_ dao;

	public RecentQueries_Impl_(Recent_Dao_ dao) {
		this.dao = dao;
	}

}
