/*
 * Read access to the current LifecycleState, which LifecycleRegistry implements.
 */
package ru.pelraro.woof.lifecycle;

public interface Lifecycle {
	LifecycleState getState();
}
