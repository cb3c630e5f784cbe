/*
 * Reports the outcome of adding a contact: added, invalid or failed.
 */
package ru.pelraro.jproto.wim.callbacks;

public interface AddContactCallback {
	void onAdded();

	void onInvalid();

	void onFailed();
}
