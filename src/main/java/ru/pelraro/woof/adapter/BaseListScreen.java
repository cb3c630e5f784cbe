/*
 * A mutable in-memory list source backed by a LoadResult; each mutation reports the matching event
 * through the observer from ObservableSource.
 */
package ru.pelraro.woof.adapter;

import ru.pelraro.util.LoadResult;

public class BaseListScreen<Item> extends ObservableSource<Item> {

	public final LoadResult<Item> items = new LoadResult<>(32);

	@Override
	public final Item getItem(int position) {
		return items.get(position);
	}

	@Override
	public final int getItemCount() {
		return items.size;
	}

	/**
	 * A full replacement is reported as one invalidation, not as events per item.
	 */
	public final void setAll(LoadResult<Item> items) {
		this.items.setAll(items);
		getObserver().onInvalidated();
	}

	public final void insertItem(int position, Item item) {
		// Appending at the end needs no gap.
		if (position == items.size) {
			items.add(item);
		} else {
			// Opens room at position, then fills that slot directly in the backing array.
			items.insertGap(position, 1);
			items.data[position] = item;
		}
		getObserver().onItemInserted(position, item);
	}

	public final void insertAll(int position, LoadResult<Item> addedItems) {
		// An empty insert changes nothing and sends no event.
		if (!addedItems.isEmpty()) {
			items.insertGap(position, addedItems.size);
			// Copies the first size entries of addedItems into the gap; the observer receives
			// addedItems itself.
			System.arraycopy(addedItems.data, 0, items.data, position, addedItems.size);
			getObserver().onRangeInserted(position, addedItems);
		}
	}

	public final DataSourceObserver<? super Item> asObserver() {
		return getObserver();
	}

	@Override
	public final void copyItemsTo(LoadResult<? super Item> dest) {
		dest.setAll(items);
	}

}
