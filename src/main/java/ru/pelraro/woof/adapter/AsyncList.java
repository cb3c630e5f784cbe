/*
 * A data source that shows either the wrapped source or a filtered copy of it, chosen in
 * getDelegate once a filter result has been published. Events from the wrapped source are relayed
 * to this list's own observers. With no filter they pass unchanged. With a filter, change events
 * pass only for matching items, and inserts or removals trigger a full recompute, because
 * wrapped-source positions do not match the filtered list.
 */
package ru.pelraro.woof.adapter;

import com.google.common.base.Predicate;

import java.util.Set;
import java.util.concurrent.Executor;

import ru.pelraro.event.listener.Broadcaster;
import ru.pelraro.event.listener.ListenerList;
import ru.pelraro.event.listener.Subscription;
import ru.pelraro.util.LoadResult;

public final class AsyncList<Item> extends DelegatingDataSource<Item> {

	/**
	 * A separate observer list, so subscribers stay on this object whichever delegate is current.
	 */
	final Broadcaster<DataSourceObserver<? super Item>> observers = new ListenerList(DataSourceObserver.class);

	final AsyncFilter<Item> filterCore;

	public AsyncList(DataSource<Item> source, Executor nonUiExecutor) {
		super(source);
		filterCore = new AsyncFilter<Item>(nonUiExecutor) {
			@Override
			protected final void onInvalidated() {
				observers.getProxy().onInvalidated();
			}

			@Override
			protected final void copySourceTo(LoadResult<Item> dest) {
				// Always copies from the wrapped source, never from the filtered copy.
				AsyncList.super.getDelegate().copyItemsTo(dest);
			}
		};
	}

	final boolean hasFilter() {
		return filterCore.filter != null;
	}

	public final void setFilter(Predicate<? super Item> filter) {
		filterCore.setFilter(filter);
	}

	@Override
	protected final DataSource<Item> getDelegate() {
		// filtered stays false until the first async result arrives, so the unfiltered source is
		// shown until then, even after setFilter.
		return filterCore.filtered ? filterCore.filteredSource : super.getDelegate();
	}

	@Override
	public final void attach() {
		// super.attach() forwards to the wrapped source too, never to filteredSource, so detach
		// releases it the same number of times even when a filter was set meanwhile.
		super.attach();
		super.getDelegate().attach();
	}

	@Override
	public final void detach() {
		// Releases in the reverse order of attach.
		super.getDelegate().detach();
		super.detach();
	}

	@Override
	public final Subscription subscribe(DataSourceObserver<? super Item> observer) {
		return observers.subscribe(observer);
	}

	private Subscription sourceRegistration;

	@Override
	protected final void onAttached() {
		super.onAttached();
		sourceRegistration = super.getDelegate().subscribe(new DataSourceObserver<Item>() {
			@Override
			public void onItemChanged(Item changedItem) {
				// Items that fail the filter are not in the filtered list, so their changes are
				// dropped.
				if (!hasFilter() || filterCore.filter.apply(changedItem)) {
					observers.getProxy().onItemChanged(changedItem);
				}
			}

			@Override
			public void onItemChangedWithPayload(Item changedItem, Object payload) {
				if (!hasFilter() || filterCore.filter.apply(changedItem)) {
					observers.getProxy().onItemChangedWithPayload(changedItem, payload);
				}
			}

			@Override
			public void onItemsChanged(Set<? extends Item> changes) {
				if (!hasFilter()) {
					observers.getProxy().onItemsChanged(changes);
				} else {
					// For example, changes {a, b} where only a matches gives allOut false and
					// allIn false, so a set holding only a is sent. If no item matches, nothing is
					// sent.
					boolean allOut = true, allIn = true;
					for (Item item : changes) {
						if (!hasFilter() || filterCore.filter.apply(item)) {
							allOut = false;
						} else {
							allIn = false;
						}
					}
					if (!allOut) {
						if (allIn) {
							observers.getProxy().onItemsChanged(changes);
						} else {
							Predicate<? super Item> predicate = filterCore.filter;
							// Sets.filter returns a live view, not a copy.
							Set filtered = com.google.common.collect.Sets.filter((Set<Item>) changes, predicate);
							observers.getProxy().onItemsChanged(filtered);
						}
					}
				}
			}

			@Override
			public void onItemInserted(int position, Item newItem) {
				// Without a filter the position is forwarded. With a filter, a matching insert
				// recomputes the filtered list and a non-matching one is ignored.
				if (!hasFilter()) {
					observers.getProxy().onItemInserted(position, newItem);
				} else if (!hasFilter() || filterCore.filter.apply(newItem)) {
					filterCore.invalidate();
				}
			}

			@Override
			public void onRangeInserted(int startPosition, LoadResult<? extends Item> newItems) {
				if (hasFilter()) {
					// One matching item is enough to start one recompute.
					for (int i = 0; i < newItems.size; ++i) {
						if (!hasFilter() || filterCore.filter.apply(newItems.get(i))) {
							filterCore.invalidate();
							break;
						}
					}
				} else {
					observers.getProxy().onRangeInserted(startPosition, newItems);
				}
			}

			@Override
			public void onItemRemoved(int position, Item oldItem) {
				if (!hasFilter()) {
					observers.getProxy().onItemRemoved(position, oldItem);
				} else if (!hasFilter() || filterCore.filter.apply(oldItem)) {
					filterCore.invalidate();
				}
			}

			@Override
			public void onRangeRemoved(int startPosition, LoadResult<? extends Item> oldItems) {
				if (hasFilter()) {
					for (int i = 0; i < oldItems.size; ++i) {
						if (!hasFilter() || filterCore.filter.apply(oldItems.get(i))) {
							filterCore.invalidate();
							break;
						}
					}
				} else {
					observers.getProxy().onRangeRemoved(startPosition, oldItems);
				}
			}

			@Override
			public void onReset() {
				// Reset is forwarded as is, whether or not a filter is set.
				observers.getProxy().onReset();
			}

			@Override
			public void onInvalidated() {
				// With a filter this recomputes; without one, invalidate clears filtered and
				// notifies observers directly.
				filterCore.invalidate();
			}
		});
		filterCore.onAttached();
	}

	@Override
	protected final void onDetached() {
		super.onDetached();
		// Stops invalidate from starting new computations until the list is attached again.
		filterCore.attached = false;
		sourceRegistration.unregister();
	}

}
