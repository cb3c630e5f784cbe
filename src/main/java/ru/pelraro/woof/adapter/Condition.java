/*
 * Base for visibility predicates that listeners can register with to be told of onShow and onHide.
 */
package ru.pelraro.woof.adapter;

import ru.pelraro.event.listener.Subscription;

public abstract class Condition {

	public interface VisibilityListener {

		void onShow();

		void onHide();

	}

	public abstract Subscription register(VisibilityListener listener);

	public abstract boolean isVisible();

	/**
	 * Sends onShow or onHide according to the current isVisible result, whether or not it changed.
	 */
	protected final void notifyVisibility(VisibilityListener listener) {
		if (isVisible()) {
			listener.onShow();
		} else {
			listener.onHide();
		}
	}

}
