/*
 * Checks each edit of the name. It first unregisters the previous text's callback. A name that is
 * empty or no longer than two characters is marked unavailable at once. Any other text is sent to
 * profileController.fetchAvatar with a callback that sets the status text, its color and
 * nameAvailable. Of the callbacks, only onProgress marks the name available; onStart, onFinish and
 * onError each mark it unavailable with their own message. The new callback is stored in
 * textListenerRegistration so the next edit can unregister it.
 */
package ru.pelraro.woof.screen.registration;

import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;

import life.o.R;

import ru.pelraro.woof.controller.profile.AvatarUploader;
import ru.pelraro.woof.util.CallbackHolder;
import ru.pelraro.woof.util.TextWatcherAdapter;

final class NameScreenNameCheckWatcher extends TextWatcherAdapter
{

    final NameScreen screen;

    NameScreenNameCheckWatcher(NameScreen screen) {
        this.screen = screen;
    }

    @Override
    public void afterTextChanged(Editable text) {
        // The previous text's callback is unregistered before any status for the new text is set.
        screen.textListenerRegistration.unregister();
        // Names of two characters or fewer are not checked; for example, "ab" shows the
        // short-name status and disables Done.
        if (TextUtils.isEmpty(text) || text.length() <= 2) {
            screen.statusText.setTextColor(ContextCompat.getColor(screen.getContext(), R.color.tertiary));
            screen.statusText.setText(R.string.profile_status_short);
            screen.nameAvailable = false;
            screen.doneButton.setEnabled(screen.nameAvailable);
            return;
        }
        // Done stays off while this text is being checked.
        screen.nameAvailable = false;
        screen.doneButton.setEnabled(screen.nameAvailable);
        // Wraps the status listener with wrapProxy. Its target, wrapped again with createAsync, is
        // what fetchAvatar receives.
        final CallbackHolder.CallbackRef callbackRef = CallbackHolder.wrapProxy(new AvatarUploader.AvatarCallbacks.AvatarStatusListener()
                {

            // Shows profile_status_exist and keeps Done off.
            @Override
            public void onStart(String name) {
                screen.statusText.setTextColor(ContextCompat.getColor(screen.getContext(), R.color.tertiary));
                screen.statusText.setText(R.string.profile_status_exist);
                screen.nameAvailable = false;
                screen.doneButton.setEnabled(screen.nameAvailable);
            }

            @Override
            public void onFinish(String name) {
                // Shows error_unavailable_username and keeps Done off.
                screen.statusText.setTextColor(ContextCompat.getColor(screen.getContext(), R.color.tertiary));
                screen.statusText.setText(R.string.error_unavailable_username);
                screen.nameAvailable = false;
                screen.doneButton.setEnabled(screen.nameAvailable);
            }

            @Override
            public void onError() {
                // Shows error_internet_connection, so a failed check leaves the name unavailable.
                screen.statusText.setTextColor(ContextCompat.getColor(screen.getContext(), R.color.tertiary));
                screen.statusText.setText(R.string.error_internet_connection);
                screen.nameAvailable = false;
                screen.doneButton.setEnabled(screen.nameAvailable);
            }

            @Override
            public void onProgress(String string) {
                // The only callback that sets nameAvailable true; it switches the status to the
                // primary text color.
                screen.statusText.setTextColor(ContextCompat.getColor(screen.getContext(), R.color.text_primary));
                screen.statusText.setText(R.string.profile_status_available);
                screen.nameAvailable = true;
                screen.doneButton.setEnabled(screen.nameAvailable);
            }

        }
        );
        screen.profileController.fetchAvatar(text.toString(),
                CallbackHolder.createAsync(
                        AvatarUploader.AvatarCallbacks.AvatarStatusListener.class, (AvatarUploader.AvatarCallbacks.AvatarStatusListener) callbackRef.target));
        // Registered after the request is issued; the unregister call at the top of the next edit
        // targets it.
        screen.textListenerRegistration.add(callbackRef);
    }

}
