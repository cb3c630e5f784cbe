/*
 * Base class for conditions that combine child conditions. On the first registered listener it
 * subscribes to every child and computes the cached visible flag. After that, each child callback
 * recomputes the flag and broadcasts only when the result changes. When the last subscription is
 * released, the child subscriptions are dropped.
 */
package ru.pelraro.woof.adapter;

import ru.pelraro.event.listener.Broadcaster;
import ru.pelraro.event.listener.CompositeSubscription;
import ru.pelraro.event.listener.ListenerList;
import ru.pelraro.event.listener.Subscription;

public abstract class AggregateCondition extends Condition {

	private final Iterable<? extends Condition> conditions;

	public AggregateCondition(Iterable<? extends Condition> conditions) {
		this.conditions = conditions;
	}

	/**
	 * Receives broadcasts only when the combined visibility flips.
	 */
	final Broadcaster<VisibilityListener> listeners = new ListenerList<>(VisibilityListener.class);

	final CompositeSubscription subscriptions = new CompositeSubscription();

	/**
	 * Counts active registrations; the children stay subscribed only while this is above zero.
	 */
	int listenerCount = 0;

	@Override
	public final Subscription register(final VisibilityListener listener) {
		final Subscription subscription = listeners.subscribe(listener);
		// Child register calls may report their state at once, but listenerCount is still 0 at
		// that point, so the guard below ignores those callbacks; refresh then computes the state
		// once.
		if (listenerCount == 0) {
			for (Condition condition : conditions) {
				subscriptions.add(condition.register(new VisibilityListener() {
					@Override
					public final void onShow() {
						if (listenerCount != 0) {
							boolean wasVisible = visible;
							refresh();
							if (visible != wasVisible) {
								notifyVisibility(listeners.getProxy());
							}
						}
					}

					@Override
					public final void onHide() {
						if (listenerCount != 0) {
							boolean wasVisible = visible;
							refresh();
							if (visible != wasVisible) {
								notifyVisibility(listeners.getProxy());
							}
						}
					}
				}));
			}
			refresh();
		}
		// A new listener always gets the current state at once, even if nothing changed.
		notifyVisibility(listener);
		++listenerCount;
		return new Subscription() {
			@Override
			public void unregister() {
				subscription.unregister();
				--listenerCount;
				if (listenerCount == 0) {
					subscriptions.unregister();
				}
			}
		};
	}

	/**
	 * Stays true until the first refresh.
	 */
	boolean visible = true;

	@Override
	public final boolean isVisible() {
		return visible;
	}

	void refresh() {
		visible = combine(conditions);
	}

	protected abstract boolean combine(Iterable<? extends Condition> conditions);

}
