/*
 * A data source that also supplies ids and view types for its items.
 */
package ru.pelraro.woof.adapter;

public interface IdentifiedDataSource<Item> extends DataSource<Item>, ItemIdProvider<Item> {
}
