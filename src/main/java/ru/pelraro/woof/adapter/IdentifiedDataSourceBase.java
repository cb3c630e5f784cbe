/*
 * A delegating source base for subclasses that add only the id and view-type lookups.
 */
package ru.pelraro.woof.adapter;

public abstract class IdentifiedDataSourceBase<Item> extends DelegatingDataSource<Item> implements IdentifiedDataSource<Item> {

	public IdentifiedDataSourceBase(DataSource<Item> delegate) {
		super(delegate);
	}

}
