/*
 * Turns a group chat's member list into display rows. On attach it registers a members listener
 * through CallbackHolder and has the subclass subscribe that listener for the current contact.
 * Each delivered list is mapped to GroupMember items and passed to setAll. Members found in the
 * contact store reuse the stored contact; the others get a name built from their profile. The
 * registration is dropped on detach, and contact and lookup must be set before the list is
 * attached.
 */
package ru.pelraro.woof.profile.groupchat;

import java.util.List;

import ru.pelraro.jproto.robusto.ChatMember;
import ru.pelraro.util.LoadResult;
import ru.pelraro.woof.adapter.BaseListScreen;
import ru.pelraro.woof.chat.ChatScreenLauncher;
import ru.pelraro.woof.dao.Contact;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.util.CallbackHolder;
import ru.pelraro.woof.util.ContactsHelper;

@SuppressWarnings("WeakerAccess")
abstract class ChatMemberListBase extends BaseListScreen<GroupMember> {
    /**
     * Lends out and takes back the pooled LoadResult buffer that loadMembers fills.
     */
    ContactsHelper resourceLocker;

    /**
     * Handle for the listener registered in onAttached; it is null while detached.
     */
    private CallbackHolder.CallbackRef<ChatScreenLauncher.MembersListener> membersRegistration;

    UiContact contact;

    ContactLookup lookup;

    /**
     * Implementations must deliver member lists for contactToLoad to callback; this runs once per
     * attach, after registration.
     */
    protected abstract void subscribeMembers(UiContact contactToLoad, ChatScreenLauncher.MembersListener callback);

    @Override
    protected void onAttached() {
        super.onAttached();
        membersRegistration = CallbackHolder.register(
                ChatScreenLauncher.MembersListener.class,
                new ChatScreenLauncher.MembersListener() {
                    @Override
                    public final void onMembersLoaded(List<ChatMember> members) {
                        loadMembers(members);
                    }
                }
        );
        // Subscribes only after registering, so membersRegistration.target exists; the contact
        // field must already hold the chat, which MemberListScreenBase.setUp sets.
        subscribeMembers(contact, membersRegistration.target);
    }

    void loadMembers(List<ChatMember> members) {
        // The buffer borrowed here is returned in the finally block even if a lookup or setAll
        // throws.
        LoadResult<GroupMember> result = resourceLocker.obtain();
        try {
            for (ChatMember cm : members) {
                // Looks up the member by screen name; on a hit the row takes the stored contact's
                // name and buddy icon.
                final Contact contact = lookup.contactStore.findContact(cm.sn);
                if (contact == null) {
                    // Not in the contact list: build a display name from the member's profile
                    String name = null;
                    // Picks the name in this order: nickname, then "first last", then first or
                    // last name alone; for example first "Ann" with a null last name gives "Ann".
                    if (cm.anketa != null) {
                        if (cm.anketa.nickname != null) {
                            name = cm.anketa.nickname;
                        } else if (cm.anketa.firstName != null && cm.anketa.lastName != null) {
                            name = cm.anketa.firstName + " " + cm.anketa.lastName;
                        } else if (cm.anketa.firstName != null) {
                            name = cm.anketa.firstName;
                        } else if (cm.anketa.lastName != null) {
                            name = cm.anketa.lastName;
                        }
                    }
                    // With no profile or no name fields, the screen name itself is shown.
                    if (name == null) {
                        name = cm.sn;
                    }
                    final GroupMember member = new GroupMember(cm.sn, name);
                    result.add(member);
                } else {
                    result.add(new GroupMember(contact));
                }
            }
            // Replaces the whole list with this result, so an empty members list clears it.
            setAll(result);
        } finally {
            resourceLocker.recycle(result);
        }
    }

    @Override
    protected void onDetached() {
        // The null check makes a repeated detach harmless, and clearing the field ensures the
        // listener is unregistered only once.
        if (membersRegistration != null) {
            membersRegistration.unregister();
            membersRegistration = null;
        }
        super.onDetached();
    }
}
