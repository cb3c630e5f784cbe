/*
 * Returning true consumes a back press, which stops LifecycleActivity from asking older handlers
 * or running its default.
 */
package ru.pelraro.woof.lifecycle;

public interface BackPressHandler {
	boolean handleBackPress();
}
