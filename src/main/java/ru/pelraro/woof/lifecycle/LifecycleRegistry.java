/*
 * Holds one LifecycleState and, on each change, reports every step between old and new to
 * subscribed listeners, then calls onStateChanged. As a LifecycleListener itself, each callback
 * moves it to the state that step leads into, so LifecycleActivity just forwards its own
 * callbacks.
 */
package ru.pelraro.woof.lifecycle;

import ru.pelraro.event.listener.Broadcaster;
import ru.pelraro.event.listener.ListenerList;
import ru.pelraro.event.listener.Subscription;

public class LifecycleRegistry implements LifecycleListener, Lifecycle {
	/**
	 * Indexed by ordinal to turn loop counters back into states.
	 */
	private static final LifecycleState[] STATES = LifecycleState.values();

	private final Broadcaster<LifecycleListener> listeners = new ListenerList<LifecycleListener>(LifecycleListener.class);

	LifecycleState state = LifecycleState.DETACHED;

	public final Subscription addLifecycleListener(final LifecycleListener listener) {
		return listeners.subscribe(listener);
	}

	@Override
	public final LifecycleState getState() {
		return state;
	}

	public final void setState(LifecycleState newState) {
		LifecycleState oldState = state;
		int compare = oldState.compareTo(newState);
		// Equal states return at once, with no callbacks and no onStateChanged.
		if (compare != 0) {
			// Set before any callback, so a listener calling getState mid-walk sees the target
			// state, not the step it is told about.
			state = newState;

			// Going down reports leaving each state from old down to just above new; for example,
			// RESUMED to ATTACHED fires onPause, onHide, onStop.
			if (compare > 0) {
				for (int i = oldState.ordinal(); i > newState.ordinal(); i--) {
					LifecycleState state = STATES[i];
					LifecycleListener proxy = listeners.getProxy();

					switch (state) {
					case RESUMED:
						proxy.onPause();
						break;
					case SHOWN:
						proxy.onHide();
						break;
					case STARTED:
						proxy.onStop();
						break;
					case ATTACHED:
						proxy.onDetach();
						break;
					}
				}
			} else {
				// Going up reports entering each state after old through new; for example,
				// DETACHED to STARTED fires onAttach then onStart.
				for (int i = oldState.ordinal() + 1; i <= newState.ordinal(); i++) {
					LifecycleState state = STATES[i];
					LifecycleListener proxy = listeners.getProxy();

					switch (state) {
					case RESUMED:
						proxy.onResume();
						break;
					case SHOWN:
						proxy.onShow();
						break;
					case STARTED:
						proxy.onStart();
						break;
					case ATTACHED:
						proxy.onAttach();
						break;
					case DETACHED:
						proxy.onDetach();
						break;
					}
				}
			}

			onStateChanged();
		}
	}

	protected void onStateChanged() { }

	@Override
	public final void onAttach() {
		setState(LifecycleState.ATTACHED);
	}

	@Override
	public final void onStart() {
		setState(LifecycleState.STARTED);
	}

	@Override
	public final void onShow() {
		setState(LifecycleState.SHOWN);
	}

	@Override
	public final void onResume() {
		setState(LifecycleState.RESUMED);
	}

	@Override
	public final void onPause() {
		setState(LifecycleState.SHOWN);
	}

	@Override
	public final void onHide() {
		setState(LifecycleState.STARTED);
	}

	@Override
	public final void onStop() {
		setState(LifecycleState.ATTACHED);
	}

	@Override
	public final void onDetach() {
		setState(LifecycleState.DETACHED);
	}
}
