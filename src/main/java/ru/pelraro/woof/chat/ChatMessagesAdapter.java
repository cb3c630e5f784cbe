/*
 * Fills the MessageCursor list with one contact's messages. On attach it loads messages before
 * anchorId from chatStore, subscribes to message-id notices and requests a batch. A notice for
 * this contact's key triggers another reload. appendMessages adds only messages not already in the
 * list, and it ends the subscription once new messages arrive, or when a notice-driven reload
 * finds nothing.
 */
package ru.pelraro.woof.chat;

import java.util.Collections;
import java.util.List;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.controller.recents.RecentsController;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.util.CallbackHolder;

class ChatMessagesAdapter extends MessageCursor {

    private final ContactCache.MessageIdListener listener = new ContactCache.MessageIdListener() {
        @Override
        public final void onMessageId(String sn) {
            // Notices for other contacts are ignored.
            if (sn.equals(contact.getKey())) {
                reloadMessages(true);
            }
        }
    };


    RecentsController recents;

    ContactCache chatStore;

    ContactListener logger = CallbackHolder.getDefault(ContactListener.class);

    private Subscription subscription;

    /**
     * Zero means no anchor; reloadMessages then appends an empty list.
     */
    long anchorId;

    UiContact contact;

    public ChatMessagesAdapter() {
    }

    @Override
    public final void onAttach() {
        super.onAttach();
        reloadMessages(false);
        subscription = this.chatStore.addIdListener(this.listener);
        this.chatStore.requestBatch(this.contact);
    }

    @Override
    public final void onDetach() {
        unsubscribe();
    }

    private void unsubscribe() {
        if (subscription != null) {
            subscription.unregister();
            subscription = null;
        }
    }

    void reloadMessages(boolean showAdditionalInfo) {
        if (anchorId != 0L) {
            appendMessages(chatStore.getMessagesBefore(contact, anchorId), showAdditionalInfo);
        } else {
            appendMessages(Collections.<ChatMessage>emptyList(), showAdditionalInfo);
        }
    }


    void appendMessages(List<ChatMessage> messages, boolean showAdditionalInfo) {
        List<ChatMessage> data = this.messages;
        // Drops entries already in the list, compared with equals, so duplicates are not added.
        // This changes the list passed in.
        messages.removeAll(data);
        if (!messages.isEmpty()) {
            data.addAll(messages);
            notifyDataSetChanged();
            unsubscribe();
        }
        // showAdditionalInfo is true only for reloads from the listener. If such a reload leaves
        // the list empty, listening stops and the logger is told about the contact.
        if (data.isEmpty() && showAdditionalInfo) {
            unsubscribe();
            this.logger.onContactChanged(this.contact);
        }
    }
}
