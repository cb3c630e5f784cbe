/*
 * Declaration order is lifecycle order, since LifecycleRegistry walks the ordinals between two
 * states.
 */
package ru.pelraro.woof.lifecycle;

public enum LifecycleState {
	DETACHED, ATTACHED, STARTED, SHOWN, RESUMED;

	public static LifecycleState min(LifecycleState state1, LifecycleState state2) {
		return state1.compareTo(state2) < 0 ? state1 : state2;
	}

	/**
	 * RESUMED maps to STARTED, skipping SHOWN; SHOWN, STARTED and ATTACHED map to ATTACHED;
	 * DETACHED stays DETACHED.
	 */
	public static LifecycleState getPreviousState(LifecycleState state) {
		switch (state) {
		case RESUMED:
			return STARTED;
		case SHOWN:
		case STARTED:
		case ATTACHED:
			return ATTACHED;
		case DETACHED:
			return DETACHED;
		}
		throw new IllegalArgumentException("Unsupported state: " + state);
	}
}
