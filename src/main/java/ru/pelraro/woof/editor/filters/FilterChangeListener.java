/*
 * Callback registered through FilterList.addListener; BadgeFilterView rebuilds all its pages from
 * onChanged.
 */
package ru.pelraro.woof.editor.filters;

public interface FilterChangeListener {
    void onChanged();
}
