/*
 * Binds an item to a page by storing it as the page's bound data.
 */
package ru.pelraro.woof.pager;

public class DefaultPageBinder<Item> implements PageBinder<Item> {
    @Override
    public void bind(PageView<Item> page, Item item) {
        page.setBoundData(item);
    }
}
