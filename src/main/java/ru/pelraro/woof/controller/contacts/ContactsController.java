/*
 * Coordinates adding, removing, hiding and ignoring contacts by sending requests through the
 * protocol client and reporting outcomes to subscribed listeners. Each add records the sn in
 * addingContacts before the request goes out. The protocol callback then moves it to addedContacts
 * on success, or only drops it on failure, and broadcasts to the add listeners. removeContact goes
 * through removeBuddy and the chat-session controller, while deleteContact goes through
 * unignoreContact and the remove listeners. The collaborator fields are not assigned here and must
 * be filled before any method runs.
 */
package ru.pelraro.woof.controller.contacts;

import java.util.HashSet;
import java.util.Set;

import ru.pelraro.event.listener.Broadcaster;
import ru.pelraro.event.listener.ListenerList;
import ru.pelraro.event.listener.Subscription;
import ru.pelraro.jproto.wim.callbacks.AddContactCallback;
import ru.pelraro.jproto.wim.dto.ContactAddInfo;
import ru.pelraro.woof.chat.ContactCache;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.controller.contactsync.HiddenContactSync;
import ru.pelraro.woof.controller.contactsync.IgnoredContactSync;
import ru.pelraro.woof.controller.proto.ProtoClient;
import ru.pelraro.woof.controller.recents.RecentsController;
import ru.pelraro.woof.dao.Contact;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.profile.groupchat.GroupMember;
import ru.pelraro.woof.util.CallbackHolder;

public class ContactsController {
    ContactCache chatManager;
    ChatSessionController contactsManager;
    ProtoClient protocolController;
    RecentsController recentsController;
    public IgnoredContactSync contactsAccess;

    public HiddenContactSync contactsStorage;
    private final Broadcaster<ContactAddListener> addListeners = new ListenerList<>(ContactAddListener.class);

    private final Broadcaster<ContactRemoveListener> removeListeners = new ListenerList<>(ContactRemoveListener.class);
    /**
     * Holds sn values with an add request in flight. It is a set, so two adds of the same sn share
     * one entry, and the first reply for either clears it.
     */
    private Set<String> addingContacts = new HashSet<>();

    /**
     * Holds the sn values whose add the server took, which the buddy list may tell only later.
     */
    private Set<String> addedContacts = new HashSet<>();

    /**
     * Keyed by UiContact.getKey(). Entries are removed when deleteContact's request succeeds or
     * fails.
     */
    private Set<String> removingContacts = new HashSet<>();

    /**
     * Fire-and-forget add: the outcome reaches only this controller's hooks and the subscribed add
     * listeners.
     */
    public void addContact(final ContactAddInfo contact) {
        AddContactCallback callback = createAddCallback(contact);
        sendAddContact(contact, callback);
    }

    /**
     * Registers the listener in a CallbackHolder ref, then fans one protocol callback out to both
     * the controller hooks and the per-call listener, so the pending and added sets update along
     * with the caller's result. Both onInvalid and onFailed map to onContactAddFailed. The ref
     * itself is returned as the Subscription, and results go through callbackRef.target rather
     * than the listener directly.
     */
    public Subscription addContactWithListener(final ContactAddInfo contact, ContactAddResultListener listener) {
        final CallbackHolder.CallbackRef<ContactAddResultListener> callbackRef = CallbackHolder.register(ContactAddResultListener.class, listener);
        AddContactCallback addContactCallback = CallbackHolder.broadcastVarargs(AddContactCallback.class, new AddContactCallback[]{createAddCallback(contact), new AddContactCallback() {
            @Override
            public void onAdded() {
                callbackRef.target.onContactAdded(contact);
            }

            @Override
            public void onInvalid() {
                callbackRef.target.onContactAddFailed(contact);
            }

            @Override
            public void onFailed() {
                callbackRef.target.onContactAddFailed(contact);
            }
        }});
        sendAddContact(contact, addContactCallback);
        return callbackRef;
    }

    /**
     * Invalid and failed replies are handled the same way: the pending sn is cleared without
     * marking it added.
     */
    private AddContactCallback createAddCallback(ContactAddInfo info) {
        final ContactAddInfo contactToAdd = info;
        return new AddContactCallback() {
            @Override
            public void onFailed() {
                onContactAddFailed(contactToAdd);
            }

            @Override
            public void onAdded() {
                onContactAdded(contactToAdd);
            }

            @Override
            public void onInvalid() {
                onContactAddFailed(contactToAdd);
            }
        };
    }

    /**
     * The sn is marked pending before the request is sent, so the callback's removal finds the
     * entry even if the reply arrives synchronously.
     */
    private void sendAddContact(ContactAddInfo info, AddContactCallback callback) {
        addingContacts.add(info.sn);
        protocolController.addContact(info, callback);
    }

    public final boolean isAddingContact(String contact) {
        return addingContacts.contains(contact);
    }

    public final boolean isContactAdded(String contact) {
        return addedContacts.contains(contact);
    }

    /**
     * If the chat-session controller has no contact for the key, the callback is invoked directly
     * rather than through the ref, and a default Subscription is returned instead of the ref.
     * Otherwise removeBuddy runs and failures map to onError. Neither removingContacts nor the
     * remove listeners are touched on this path.
     */
    public final Subscription removeContact(final UiContact contact, ChatSessionController.ActionCallback callback) {
        final CallbackHolder.CallbackRef<ChatSessionController.ActionCallback> callbackRef = CallbackHolder.register(ChatSessionController.ActionCallback.class, callback);
        Subscription subscription = callbackRef;
        final Contact found = contactsManager.getContact(contact.getKey());
        if (found == null) {
            callback.onSuccess();
            subscription = CallbackHolder.getDefault(Subscription.class);
        } else {
            protocolController.removeBuddy(contact.getKey(), new ProtoClient.OperationCallback() {
                @Override
                public void onSuccess() {
                    // The local contact is dropped only after the server confirms, so a failed
                    // request leaves it in place.
                    contactsManager.removeContact(found);
                    callbackRef.target.onSuccess();
                }

                @Override
                public void onFailure() {
                    callbackRef.target.onError();
                }
            });
        }
        return subscription;
    }

    /**
     * Sends unignoreContact for the key and reports the result through the remove-listener hooks,
     * which also clear the key from removingContacts.
     */
    public final void deleteContact(final UiContact contact) {
        protocolController.unignoreContact(contact.getKey(), new ProtoClient.OperationCallback() {
            @Override
            public void onSuccess() {
                onContactRemoved(contact);
            }

            @Override
            public void onFailure() {
                onContactRemoveFailed(contact);
            }
        });
    }

    public boolean isRemovingContact(UiContact contact) {
        return removingContacts.contains(contact.getKey());
    }

    /**
     * Passes the last message's timestamp, or 0 when the contact has no message. For example, a
     * last message stamped 1700 passes 1700.
     */
    public void updateLastChatTime(UiContact contact) {
        ChatMessage lastMessage = chatManager.getLastMessage(contact);
        long lastMessageTimestamp = 0;
        if (lastMessage != null) {
            lastMessageTimestamp = lastMessage.getTimestamp();
        }
        contactsStorage.hide(contact.getKey(), lastMessageTimestamp);
    }

    /**
     * The session editor is taken from the recents transaction, and commit is called only on the
     * recents transaction, after both updates.
     */
    public void updateGroupChatContacts(GroupMember member) {
        RecentsController.RecentsEditor transaction = recentsController.edit();
        transaction.update(member);
        ChatSessionController.ChatSessionEditor contactsTransaction = transaction.editChatSessions();
        contactsTransaction.update(member);
        transaction.commit();
    }

    public final void hideContact(UiContact contact) {
        contactsAccess.ignore(contact.getKey());
    }

    public final Subscription addAddContactListener(ContactAddListener listener) {
        return this.addListeners.subscribe(listener);
    }

    public final Subscription addRemoveContactListener(ContactRemoveListener listener) {
        return this.removeListeners.subscribe(listener);
    }

    /**
     * The sn moves from pending to added before the broadcast, so listeners that query
     * isAddingContact or isContactAdded already see the new state.
     */
    void onContactAdded(ContactAddInfo info) {
        addingContacts.remove(info.sn);
        addedContacts.add(info.sn);
        addListeners.getProxy().onContactAdded(info);
    }

    /**
     * Only the pending mark is cleared. addedContacts is left untouched, so an sn added earlier is
     * still reported as added.
     */
    void onContactAddFailed(ContactAddInfo info) {
        addingContacts.remove(info.sn);
        addListeners.getProxy().onContactAddFailed(info);
    }

    void onContactRemoved(UiContact contact) {
        removingContacts.remove(contact.getKey());
        removeListeners.getProxy().onContactRemoved(contact);
    }

    void onContactRemoveFailed(UiContact contact) {
        removingContacts.remove(contact.getKey());
        removeListeners.getProxy().onContactRemoveFailed(contact);
    }

    public interface ContactRemoveListener {
        void onContactRemoved(UiContact contact);

        void onContactRemoveFailed(UiContact contact);
    }

    /**
     * Both methods do nothing. onContactAddFailed is final, so subclasses can override only the
     * success callback.
     */
    public static class ContactAddListenerAdapter implements ContactAddListener {

        @Override
        public void onContactAdded(ContactAddInfo info) {

        }

        @Override
        public final void onContactAddFailed(ContactAddInfo info) {
        }
    }

    /**
     * Adds no methods; it is the listener type registered per call in addContactWithListener.
     */
    public interface ContactAddResultListener extends ContactAddListener {
    }

    public interface ContactAddListener {
        void onContactAdded(ContactAddInfo info);

        void onContactAddFailed(ContactAddInfo info);
    }
}
