/*
 * Placeholder filter with an empty title and id whose isEmpty is true, placed first among
 * BadgeFilterView's pages.
 */
package ru.pelraro.woof.editor.filters;

public final class EmptyFilter implements Filter {
    @Override
    public final String getTitle() {
        return "";
    }

    @Override
    public final String getId() {
        return "";
    }

    @Override
    public final boolean isEmpty() {
        return true;
    }
}
