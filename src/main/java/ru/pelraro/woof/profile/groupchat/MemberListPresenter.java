/*
 * Member list that loads members through chatManager.loadChatInfo and keeps rows current as
 * contacts change. On attach it adds a ChatSessionController listener. That listener refreshes the
 * matching row when a contact is added or updated, and invalidates the whole list when the contact
 * list changes. The listener is removed on detach, before the base class drops its member
 * subscription.
 */
package ru.pelraro.woof.profile.groupchat;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.woof.chat.ChatInfoMembersCallback;
import ru.pelraro.woof.chat.ChatScreenLauncher;
import ru.pelraro.woof.controller.contacts.ChatSessionController;
import ru.pelraro.woof.dao.Contact;
import ru.pelraro.woof.dao.UiContact;

class MemberListPresenter extends ChatMemberListBase {

    ChatSessionController contactController;

    ChatScreenLauncher chatManager;

    private Subscription contactListener;

    @Override
    protected final void subscribeMembers(UiContact contact, ChatScreenLauncher.MembersListener callback) {
        // Member lists reach callback through a ChatInfoMembersCallback built around the chat
        // manager.
        chatManager.loadChatInfo(contact, null, null, new ChatInfoMembersCallback(chatManager, callback));
    }

    @Override
    protected final void onAttached() {
        // Runs the base attach first, so member loading is subscribed before contact changes are
        // watched.
        super.onAttached();
        contactListener = contactController.addListener(new ChatSessionController.ContactListener() {
            @Override
            public final void onContactAdded(Contact contact) {
                // Treats an addition like an update: only a member already in the list is
                // refreshed.
                onContactUpdated(contact);
            }

            @Override
            public final void onContactUpdated(Contact contact) {
                MemberListPresenter.this.onContactUpdated(contact);
            }

            @Override
            public final void onContactListChanged() {
                refreshList();
            }
        });
    }

    void refreshList() {
        // Tells the observer that every item is invalid, without reloading the members.
        getObserver().onInvalidated();
    }

    void onContactUpdated(final Contact contact) {
        String sn = contact.sn;
        GroupMember memberToUpdate = null;
        // Scans linearly by screen name and stops at the first match; if two rows share an sn,
        // only the first is refreshed, and a contact not in the list changes nothing.
        for (int i = 0; i < getItemCount(); i++) {
            GroupMember member = getItem(i);
            if (member.sn.equals(sn)) {
                memberToUpdate = member;
                break;
            }
        }
        if (memberToUpdate != null) {
            getObserver().onItemChanged(memberToUpdate);
        }
    }

    @Override
    protected final void onDetached() {
        // The null check and reset make a repeated detach harmless.
        if (contactListener != null) {
            contactListener.unregister();
            contactListener = null;
        }
        super.onDetached();
    }
}
