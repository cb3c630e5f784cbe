/*
 * Callback run when the unblock control of an ignored-contact row is clicked.
 */
package ru.pelraro.woof.profile.ignorelist;

public interface UnblockListener {

	void onUnblock(IgnoredContactView view);

}
