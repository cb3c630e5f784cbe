/*
 * Observer base that funnels every data-source callback into onInvalidated. Item and set changes
 * pass through onReset first, while inserts and removals go straight there. Subclasses override
 * only the events they handle more finely; onItemsChanged and onRangeRemoved are final, so they
 * always take the default route.
 */
package ru.pelraro.woof.adapter;

import android.support.annotation.NonNull;

import java.util.Set;

import ru.pelraro.util.LoadResult;

public abstract class ChatAdapterListener<Item> implements DataSourceObserver<Item> {
    @Override
    final public void onItemsChanged(@NonNull Set<? extends Item> items) {
        onReset();
    }

    @Override
    public void onItemChanged(Item item) {
        onReset();
    }

    @Override
    public void onItemChangedWithPayload(Item subject, Object payload) {
        onReset();
    }

    @Override
    public void onItemInserted(int position, Item item) {
        onInvalidated();
    }

    @Override
    public void onRangeInserted(int startPosition, @NonNull LoadResult<? extends Item> items) {
        onInvalidated();
    }

    @Override
    public void onItemRemoved(int position, Item item) {
        onInvalidated();
    }

    @Override
    final public void onRangeRemoved(int startPosition, @NonNull LoadResult<? extends Item> items) {
        onInvalidated();
    }

    @Override
    public void onReset() {
        onInvalidated();
    }

    @Override
    public void onInvalidated() {}
}
