/*
 * Runs a predicate over a copy of the source off the UI thread, then publishes the result into
 * filteredSource on the UI thread. At most one computation runs at a time; invalidations that
 * arrive meanwhile set pending, and one rerun then follows with the latest source and filter.
 * Nothing is computed until onAttached.
 */
package ru.pelraro.woof.adapter;

import com.google.common.base.Predicate;

import java.util.concurrent.Executor;

import ru.pelraro.ui.thread.ReleaseUtils;
import ru.pelraro.util.LoadResult;

abstract class AsyncFilter<Item> {

	Predicate<? super Item> filter;

	private final Executor executor;

	final BaseListScreen<Item> filteredSource = new BaseListScreen<>();

	final LoadResult<Item> snapshot = new LoadResult<>();

	public AsyncFilter(Executor executor) {
		this.executor = executor;
	}

	/**
	 * A null filter switches back to the unfiltered source at once, with no background work.
	 */
	public final void invalidate() {
		if (attached) {
			if (filter == null) {
				filtered = false;
				onInvalidated();
			} else if (computing) {
				pending = true;
			} else {
				computing = true;
				computeFiltered();
			}
		}
	}

	boolean filtered;
	private boolean computing;
	private boolean pending;

	protected abstract void onInvalidated();

	protected abstract void copySourceTo(LoadResult<Item> dest);

	boolean attached;

	public final void onAttached() {
		attached = true;
		invalidate();
	}

	public final void setFilter(Predicate<? super Item> filter) {
		if (this.filter != filter) {
			this.filter = filter;
			invalidate();
		}
	}

	/**
	 * The snapshot is filled on the calling thread and filtered in place on the executor. The
	 * filter is captured, so a later setFilter cannot change a run already in progress.
	 */
	private void computeFiltered() {
		copySourceTo(snapshot);
		final Predicate<? super Item> currentFilter = filter;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				snapshot.filter(currentFilter);
				ReleaseUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (pending) {
							pending = false;
							computeFiltered();
						} else {
							computing = false;
							// If the filter was cleared while this run was in flight, the result
							// is dropped.
							if (filter != null) {
								filteredSource.setAll(snapshot);
								filtered = true;
								onInvalidated();
							}
						}
					}
				});
			}
		});
	}

}
