/*
 * Binds the item at a position of a source to a view; ItemBuilder.setBinder adapts a ViewBinder to
 * this form.
 */
package ru.pelraro.woof.adapter;

public interface ItemViewBinder<V, Item> {

	void bindItem(V holder, DataSource<? extends Item> dataSource, int position);

}
