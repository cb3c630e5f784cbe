package ru.pelraro.woof.controller.contacts;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.event.listener.Broadcaster;
import ru.pelraro.event.listener.ListenerList;
import ru.pelraro.event.listener.Subscription;
import ru.pelraro.jproto.wim.dto.response.events.Buddy;
import ru.pelraro.jproto.wim.dto.response.events.ChatEventData;
import ru.pelraro.util.LoadResult;
import ru.pelraro.woof.chatjoin.Chat;
import ru.pelraro.woof.controller.storage.DaoManager;
import ru.pelraro.woof.dao.Contact;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.profile.groupchat.GroupMember;

/**
 * The contact list: the CONTACT rows kept in memory by sn, written through editors that the
 * buddy-list, chat and group events fill, and announced to the listeners.
 */
public class ChatSessionController {

    public DaoManager daoManager;

    private final Map<String, Contact> contactsBySn = new HashMap<>();
    private final Broadcaster<ContactListener> listeners = new ListenerList<>(ContactListener.class);

    /** Reads every stored contact and tells the listeners that the list was replaced. */
    public void refresh() {
        List<Contact> stored = daoManager.getContactDao().query("");
        synchronized (contactsBySn) {
            contactsBySn.clear();
            for (Contact contact : stored) {
                contactsBySn.put(contact.sn, contact);
            }
        }
        notifyInvalidated();
    }

    /** Puts the contact in the list and tells the listeners whether it is new or changed. */
    public void save(Contact contact) {
        Contact previous;
        synchronized (contactsBySn) {
            previous = contactsBySn.put(contact.sn, contact);
        }
        if (previous == null) {
            listeners.getProxy().onContactAdded(contact);
        } else {
            listeners.getProxy().onContactUpdated(contact);
        }
    }

    /** Takes the contact out of the list and tells the listeners. */
    public void delete(Contact contact) {
        Contact removed;
        synchronized (contactsBySn) {
            removed = contactsBySn.remove(contact.sn);
        }
        if (removed != null) {
            listeners.getProxy().onContactRemoved(removed);
        }
    }

    /** Writes the contact's row. */
    public void update(Contact contact) {
        daoManager.getContactDao().save(contact);
    }

    public void notifyInvalidated() {
        listeners.getProxy().onContactListChanged();
    }

    /** Drops the contact's row and its place in the list. */
    public final void removeContact(Contact contact) {
        daoManager.getContactDao().delete(contact);
        delete(contact);
    }

    public final Contact findContact(String sn) {
        synchronized (contactsBySn) {
            return contactsBySn.get(sn);
        }
    }

    public final Contact getContact(String key) {
        return findContact(key);
    }

    /** Adds every contact to the result, as UI items. */
    public final void loadContacts(LoadResult<UiContact> result) {
        synchronized (contactsBySn) {
            for (Contact contact : contactsBySn.values()) {
                result.add(ContactItem.fromContact(contact));
            }
        }
    }

    /** Contacts the server lists as buddies, leaving out the group chats. */
    public final int countInContactList() {
        int count = 0;
        synchronized (contactsBySn) {
            for (String sn : contactsBySn.keySet()) {
                if (!sn.endsWith("@chat.agent")) {
                    count++;
                }
            }
        }
        return count;
    }

    public final int countById() {
        synchronized (contactsBySn) {
            return contactsBySn.size();
        }
    }

    /** Forgets the contacts in memory (the rows stay) and tells the listeners. */
    public void stop() {
        synchronized (contactsBySn) {
            contactsBySn.clear();
        }
        notifyInvalidated();
    }

    public Subscription addListener(ContactListener listener) {
        return listeners.subscribe(listener);
    }

    public final ChatSessionEditor edit() {
        return new ChatSessionEditor();
    }

    /** A buddy from the buddy list becomes (or updates) the contact with its aimId. */
    public void onBuddyEvent(ChatSessionEditor editor, Buddy buddy) {
        Contact contact = editor.get(buddy.aimId);
        contact.name = buddy.getDisplayName();
        contact.nickname = buddy.friendly;
        contact.buddyIcon = buddy.largeIconId;
        contact.userType = buddy.userType.value;
        if (buddy.lastSeen != null) {
            contact.setLastSeen(buddy.lastSeen);
        }
        contact.readonly = buddy.isReadonly();
        contact.isPublic = buddy.isPublic();
        contact.isShowcase = buddy.isShowcase();
    }

    /** A joined chat becomes the contact of its chat sn. */
    public void onFileEvent(ChatSessionEditor editor, Chat chat) {
        Contact contact = editor.get(chat.getKey());
        contact.name = chat.getName();
        contact.buddyIcon = chat.getSortKey();
        contact.isChatting = true;
    }

    /** A chat event renames the chat's contact when it carries a name. */
    public void onChatEvent(ChatSessionEditor editor, ChatEventData event) {
        String name = event.getChatName();
        if (!TextUtils.isEmpty(name) && findContact(event.sender) != null) {
            editor.get(event.sender).name = name;
        }
    }

    /** A group member who is a contact gets the member's name. */
    public void onGroupChatEvent(ChatSessionEditor editor, GroupMember member) {
        if (findContact(member.sn) != null && !TextUtils.isEmpty(member.getName())) {
            editor.get(member.sn).name = member.getName();
        }
    }

    /**
     * Collects contact changes; commit writes their rows and then puts them in the list.
     */
    public final class ChatSessionEditor {
        public final ChatSessionController chatSessionController = ChatSessionController.this;
        private final Map<String, Contact> changed = new LinkedHashMap<>();

        Contact get(String sn) {
            Contact contact = changed.get(sn);
            if (contact == null) {
                Contact known = findContact(sn);
                contact = known != null ? known : new Contact(sn);
                changed.put(sn, contact);
            }
            return contact;
        }

        public void applyBuddy(Buddy buddy) {
            onBuddyEvent(this, buddy);
        }

        public void applyChat(Chat chat) {
            onFileEvent(this, chat);
        }

        public void applyEvent(ChatEventData event) {
            onChatEvent(this, event);
        }

        public void update(GroupMember member) {
            onGroupChatEvent(this, member);
        }

        public void commit() {
            List<Contact> contacts = new ArrayList<>(changed.values());
            changed.clear();
            for (Contact contact : contacts) {
                ChatSessionController.this.update(contact);
                ChatSessionController.this.save(contact);
            }
        }
    }

    /** Each listener overrides the changes it follows. */
    public interface ContactListener {
        default void onContactAdded(Contact contact) {
        }

        default void onContactUpdated(Contact contact) {
        }

        default void onContactRemoved(Contact contact) {
        }

        default void onContactListChanged() {
        }
    }

    public interface ActionCallback {
        void onSuccess();

        void onError();
    }
}
