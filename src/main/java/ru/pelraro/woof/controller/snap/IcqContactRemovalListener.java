/*
 * Deletes the stored snap story and all its snaps when a contact is removed, but only for ICQ-type
 * users whose login does not end in "@chat.agent". Contact additions and whole-list changes are
 * ignored.
 */
package ru.pelraro.woof.controller.snap;

import ru.pelraro.jproto.wim.dto.response.events.UserType;
import ru.pelraro.woof.controller.contacts.ChatSessionController;
import ru.pelraro.woof.dao.Contact;

final class IcqContactRemovalListener implements ChatSessionController.ContactListener {
    final SnapAccessChecker snapAccessChecker;

    IcqContactRemovalListener(SnapAccessChecker snapAccessChecker) {
        this.snapAccessChecker = snapAccessChecker;
    }

    @Override
    public final void onContactAdded(Contact contact) {
    }

    @Override
    public final void onContactRemoved(Contact contact) {
        if (!contact.sn.endsWith("@chat.agent") && contact.userType == UserType.icq.value) {
            this.snapAccessChecker.clear(contact.sn);
        }
    }

    @Override
    public final void onContactListChanged() {
    }
}
