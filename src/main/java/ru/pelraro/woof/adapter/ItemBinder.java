/*
 * Takes one item to display; ItemDecorator calls accept on views that implement it.
 */
package ru.pelraro.woof.adapter;

public interface ItemBinder<Item> {

	void accept(Item item);

}
