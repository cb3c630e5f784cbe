/*
 * Lets code read the lifecycle, subscribe to its steps or take back presses; both add methods
 * return a Subscription.
 */
package ru.pelraro.woof.lifecycle;

import ru.pelraro.event.listener.Subscription;

public interface LifecycleHost {
	Lifecycle getLifecycle();

	Subscription addLifecycleListener(LifecycleListener listener);
	Subscription addBackPressHandler(BackPressHandler handler);
}
