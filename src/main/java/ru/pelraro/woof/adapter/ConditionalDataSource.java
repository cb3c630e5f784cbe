/*
 * A source that hides its delegate's items while a Condition is not visible, by calling the show
 * and hide of EmptyViewHolder from the condition's callbacks. The condition registration exists
 * only between onAttached and onDetached.
 */
package ru.pelraro.woof.adapter;

import ru.pelraro.event.listener.Subscription;

public final class ConditionalDataSource<Item> extends EmptyViewHolder<Item> {

	private final Condition condition;

	public ConditionalDataSource(DataSource<Item> delegate, Condition condition) {
		super(delegate);
		this.condition = condition;
	}

	private Subscription visibilityRegistration;

	@Override
	protected final void onAttached() {
		super.onAttached();
		// Both conditions in this package report their state as soon as they are registered, so
		// visibility is correct right after attaching.
		visibilityRegistration = condition.register(new Condition.VisibilityListener() {
			@Override
			public void onShow() {
				ConditionalDataSource.this.show();
			}

			@Override
			public void onHide() {
				ConditionalDataSource.this.hide();
			}
		});
	}

	@Override
	protected final void onDetached() {
		super.onDetached();
		visibilityRegistration.unregister();
	}

}
