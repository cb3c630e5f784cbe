/*
 * Source holding at most one item: the count is 0 while the item is null and 1 otherwise. Any
 * index returns that item, and id and view type are always 0.
 */
package ru.pelraro.woof.adapter;

import android.support.annotation.NonNull;

import com.google.common.base.Objects;

import ru.pelraro.util.LoadResult;

public class SingleItemSource<Item> extends ObservableSource<Item>
        implements IdentifiedDataSource<Item>
{
    public Item singleItem;

    public SingleItemSource() {
        this(null);
    }

    public SingleItemSource(Item item) {
        this.singleItem = item;
    }

    @Override
    public final long getItemId(Item item) {
        return 0;
    }

    @Override
    public final int getItemViewType(Item item) {
        return 0;
    }

    @Override
    public final Item getItem(int index) {
        return singleItem;
    }

    @Override
    public final int getItemCount() {
        return singleItem == null ? 0 : 1;
    }

    @Override
    public final void copyItemsTo(@NonNull LoadResult<? super Item> data) {
        data.clear();
        if (singleItem != null) data.add(singleItem);
    }

    public final void setItem(Item item) {
        // An equal item changes nothing.
        if(!Objects.equal(item, singleItem)) {
            // A switch between null and non-null changes the row count, so observers get
            // onInvalidated and recount. Otherwise the count stays 1 and onReset is enough to
            // rebind.
            boolean delta = (singleItem == null) != (item == null);
            singleItem = item;
            if (delta) getObserver().onInvalidated();
            else getObserver().onReset();
        }
    }
}
