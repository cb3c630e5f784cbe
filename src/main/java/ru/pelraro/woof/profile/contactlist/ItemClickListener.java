/*
 * Generic callback for a click on one list item of type Item.
 */
package ru.pelraro.woof.profile.contactlist;

public interface ItemClickListener<Item> {
    void onItemClick(Item item);
}
