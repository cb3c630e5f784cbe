/*
 * Receives the current page and its data each time the pager engine dispatches a page-bound event.
 */
package ru.pelraro.woof.pager;

public interface PageBoundListener<T> {
    void onPageBound(PageView<T> page, T data);
}
