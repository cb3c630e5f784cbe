/*
 * Visible while the source has at least one item. register reports the state at once. After that
 * it reports again on every onInvalidated of the source, even when visibility did not change;
 * onReset is ignored on purpose.
 */
package ru.pelraro.woof.adapter;

import ru.pelraro.event.listener.Subscription;

public final class NonEmptySourceCondition extends Condition {

	private final DataSource<?> source;

	public NonEmptySourceCondition(DataSource<?> source) {
		this.source = source;
	}

	@Override
	public final Subscription register(final VisibilityListener listener) {
		notifyVisibility(listener);
		return source.subscribe(new ChatAdapterListener<Object>() {
			@Override
			public void onReset() {
			}

			@Override
			public void onInvalidated() {
				notifyVisibility(listener);
			}
		});
	}

	@Override
	public final boolean isVisible() {
		return source.getItemCount() > 0;
	}

}
