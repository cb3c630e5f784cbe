/*
 * Holds a pager's three page views as a left, current and right window over the data source's
 * cursor.
 */
package ru.pelraro.woof.pager;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

final class PageWindow<T> {
    final List<PageView<T>> shiftBuffer;
    final PagerConfig<T> config;

    final List<PageView<T>> pages;

    public PageWindow(PagerConfig<T> config, Context context) {
        this.config = config;

        PageFactory<T> factory = config.pageFactory;
        // Fixed-size list: PagerEngine rotates pages with set, while add or remove would throw.
        // Each factory call must return a separate view, since all three are added to the
        // container as children.
        shiftBuffer = Arrays.asList(factory.createPage(context), factory.createPage(context), factory.createPage(context));

        // Read-only view over the same list, so rotations made through shiftBuffer show up here
        // too.
        pages = Collections.unmodifiableList(shiftBuffer);
    }

    public final PageView<T> getLeftPage() {
        return pages.get(0);
    }

    public final PageView<T> getCurrentPage() {
        return pages.get(1);
    }

    public final PageView<T> getRightPage() {
        return pages.get(2);
    }
}
