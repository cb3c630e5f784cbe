/*
 * Source of filters that can be reloaded, returning a Subscription for each listener so it can
 * later be unregistered.
 */
package ru.pelraro.woof.editor.filters;

import java.util.List;

import ru.pelraro.event.listener.Subscription;

public interface FilterList {

    List<Filter> getFilters();

    void reload();

    Subscription addListener(FilterChangeListener listener);

}
