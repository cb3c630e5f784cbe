/*
 * A forwarding source with counted attach. Reads, subscribe and copy go through the overridable
 * getDelegate. attach and detach always use the delegate given to the constructor.
 */
package ru.pelraro.woof.adapter;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.util.LoadResult;

public class DelegatingDataSource<Item> implements DataSource<Item> {

	private final DataSource<Item> delegate;

	public DelegatingDataSource(DataSource<Item> delegate) {
		this.delegate = delegate;
	}

	@Override
	public final Item getItem(int position) {
		return getDelegate().getItem(position);
	}

	@Override
	public int getItemCount() {
		return getDelegate().getItemCount();
	}

	@Override
	public Subscription subscribe(DataSourceObserver<? super Item> observer) {
		return getDelegate().subscribe(observer);
	}

	@Override
	public final void copyItemsTo(LoadResult<? super Item> dest) {
		getDelegate().copyItemsTo(dest);
	}

	protected DataSource<Item> getDelegate() {
		return delegate;
	}

	/**
	 * Nesting depth: onAttached runs only on the change from 0 to 1 and onDetached only on the
	 * change from 1 to 0. The delegate is attached and detached on every call, so its count stays
	 * in step.
	 */
	private int attachCount;

	@Override
	public void attach() {
		if (attachCount++ == 0) {
			onAttached();
		}
		delegate.attach();
	}

	@Override
	public void detach() {
		if (--attachCount == 0) {
			onDetached();
		}
		delegate.detach();
	}

	protected void onAttached() {
	}

	protected void onDetached() {
	}

}
