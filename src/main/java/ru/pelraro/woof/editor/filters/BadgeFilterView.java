/*
 * Feeds a pager with filter pages by mirroring a FilterList into a local list that starts with an
 * EmptyFilter, plus a cursor into that list. setFilterList subscribes changeListener to the list
 * and runs it at once. Each rebuild therefore resets the cursor to the first page and notifies the
 * pager. advance and retreat move the cursor one step, and every item accessor wraps the filter in
 * a new SwipeItem.
 */
package ru.pelraro.woof.editor.filters;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.woof.editor.swipe.SwipeItem;
import ru.pelraro.woof.pager.PageDataSource;

public class BadgeFilterView extends PageDataSource {

    /**
     * Rebuilds from scratch rather than diffing. For example, a list of three filters gives four
     * pages, with position 0 on the EmptyFilter.
     */
    public FilterChangeListener changeListener = new FilterChangeListener() {
        @Override
        public void onChanged() {
            data.clear();
            data.add(new EmptyFilter());
            data.addAll(source.getFilters());
            position = 0;
            notifyDataSetChanged();
        }
    };

    public FilterList source;

    public Subscription eventSubscription;

    public List<Filter> data = new ArrayList<>();
    public int position = 0;

    /**
     * Follows the given list from now on: the previous one is dropped and the pages are rebuilt at
     * once from what the list holds.
     */
    public final void setFilterList(FilterList list) {
        // Dropping the old subscription stops the previous list from rebuilding this view's pages.
        if (eventSubscription != null) {
            eventSubscription.unregister();
        }
        source = list;
        eventSubscription = list.addListener(changeListener);
        changeListener.onChanged();
    }

    @Override
    public final Object nextItem() {
        // Callers check hasNext first; on the last page position + 1 equals data.size() and get
        // throws.
        return new SwipeItem(data.get(position + 1));
    }

    @Override
    public final Object previousItem() {
        return new SwipeItem(data.get(position - 1));
    }

    @Override
    public final Object currentItem() {
        return new SwipeItem(data.get(position));
    }

    @Override
    public final boolean hasPrevious() {
        return !data.isEmpty() && position > 0;
    }

    @Override
    public final boolean hasNext() {
        return position < data.size() - 1;
    }

    @Override
    public final boolean hasCurrent() {
        return !data.isEmpty();
    }

    @Override
    public final void retreat() {
        if (!hasPrevious()) {
            throw new IllegalStateException();
        }

        position--;
    }

    @Override
    public final void advance() {
        if (!hasNext()) {
            throw new IllegalStateException();
        }

        position++;
    }

}
