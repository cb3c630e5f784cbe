/*
 * Callbacks for list changes: single and range inserts and removals with positions, in-place item
 * changes, and invalidated or reset for whole-list updates.
 */
package ru.pelraro.woof.adapter;

import java.util.Set;

import ru.pelraro.util.LoadResult;

public interface DataSourceObserver<Item> {

	void onItemInserted(int position, Item newItem);

	void onRangeInserted(int startPosition, LoadResult<? extends Item> newItems);

	void onItemRemoved(int position, Item oldItem);

	void onRangeRemoved(int startPosition, LoadResult<? extends Item> oldItems);

	void onItemChanged(Item changedItem);

	void onItemChangedWithPayload(Item changedItem, Object payload);

	void onItemsChanged(Set<? extends Item> changes);

	/**
	 * Sent when the contents may have changed in any way, for example by BaseListScreen.setAll or
	 * by EmptyViewHolder show and hide.
	 */
	void onInvalidated();

	void onReset();

}
