/*
 * One callback per step; LifecycleRegistry calls them in order as its state moves.
 */
package ru.pelraro.woof.lifecycle;

public interface LifecycleListener {
	void onAttach();

	void onShow();

	void onHide();

	void onDetach();

	void onPause();

	void onResume();

	void onStart();

	void onStop();
}
