/*
 * Maps an item to a long id and an int view type.
 */
package ru.pelraro.woof.adapter;

public interface ItemIdProvider<Item> {

	long getItemId(Item item);

	int getItemViewType(Item item);

}
