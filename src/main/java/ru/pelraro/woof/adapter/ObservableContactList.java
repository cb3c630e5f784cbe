/*
 * In-memory list source that tells its observers about each change. A whole replacement
 * invalidates everything, a removal reports the index the item had, and an update reports the
 * stored item as changed. Removing or updating an item that is absent is sent to ErrorReporter
 * instead of throwing, and observers get nothing.
 */
package ru.pelraro.woof.adapter;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import ru.pelraro.util.ErrorReporter;
import ru.pelraro.util.LoadResult;

public final class ObservableContactList<Item> extends ObservableSource<Item>
        implements Iterable<Item> {

    private final List<Item> items = new ArrayList<>();

    @Override
    public final Item getItem(int index) {
        return items.get(index);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void copyItemsTo(@NonNull LoadResult<? super Item> data) {
        data.clear();
        data.addAll(items);
    }

    public final void setItems(@NonNull Collection<Item> data) {
        items.clear();
        items.addAll(data);
        getObserver().onInvalidated();
    }

    public final void removeItem(Item item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(item)) {
                // remove(Object) drops the first equal element, which is the one at index i, so
                // the reported index matches.
                items.remove(item);
                getObserver().onItemRemoved(i, item);
                return;
            }
        }
        ErrorReporter.report(new IllegalArgumentException("Trying to remove a missing item"));
    }

    /**
     * Replaces the first equal element with the given one and reports it changed; a missing item is
     * reported, as in removeItem.
     */
    public final void update(Item item) {
        int index = items.indexOf(item);
        if (index < 0) {
            ErrorReporter.report(new IllegalArgumentException("Trying to update a missing item"));
            return;
        }
        items.set(index, item);
        // Observers receive the new instance, which is now the stored one, so identity lookups
        // such as ItemAdapter's find it.
        getObserver().onItemChanged(item);
    }

    @NonNull
    @Override
    public final Iterator<Item> iterator() {
        // Removing through this iterator changes the list without notifying observers.
        return items.iterator();
    }
}
