/*
 * Callback the pager engine uses to put a data item onto a page view.
 */
package ru.pelraro.woof.pager;

public interface PageBinder<Item> {
    void bind(PageView<Item> page, Item dataModel);
}
