/*
 * Reacts to the outcome of an add-contact request started from a mini profile. On success it hides
 * the add button and shows the chat controls; on failure it re-enables the button that was
 * disabled when the request began.
 */
package ru.pelraro.woof.profile;

import ru.pelraro.jproto.wim.dto.ContactAddInfo;
import ru.pelraro.woof.controller.contacts.ContactsController;
import ru.pelraro.woof.util.ViewUtils;

final class MiniProfileScreenAddContactListener implements ContactsController.ContactAddResultListener {
    private final MiniProfileScreen screen;

    MiniProfileScreenAddContactListener(MiniProfileScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void onContactAdded(ContactAddInfo info) {
        ViewUtils.setVisible(this.screen.addFriendButton, false);
        ViewUtils.setVisible(this.screen.controlsContainer, true);
    }

    @Override
    public final void onContactAddFailed(ContactAddInfo info) {
        this.screen.addFriendButton.setEnabled(true);
    }
}
