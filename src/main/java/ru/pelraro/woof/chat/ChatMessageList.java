/*
 * Keeps one contact's chat messages in the MessageCursor list and refreshes when the ContactCache
 * reports a change for that contact. onAttach loads what the cache already holds, subscribes, then
 * asks the cache for a batch; onDetach drops the subscription. appendMessages skips messages
 * already shown and system messages, then chooses the selected index. If the list is still empty
 * on a change-driven refresh, it unsubscribes and hands the contact to the loader.
 */
package ru.pelraro.woof.chat;

import java.util.Collections;
import java.util.List;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.chat.message.MessageType;
import ru.pelraro.woof.controller.recents.RecentsController;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.util.CallbackHolder;

public class ChatMessageList extends MessageCursor {
    RecentsController recentsController;

    UiContact contact;

    ContactCache chatManager;

    long targetMessageId;

    private Subscription listenerRegistration;

    /**
     * Defaults from CallbackHolder, and receives the contact when a reload finds no messages.
     */
    ContactListener loader = CallbackHolder.getDefault(ContactListener.class);

    private final ContactCache.MessageIdListener chatChangeListener = new ContactCache.MessageIdListener() {
        @Override
        public final void onMessageId(String chatId) {
            // Ids for other chats are ignored. A matching change refreshes with reloadOnEmpty set.
            if (chatId.equals(contact.getKey())) {
                refresh(true);
            }
        }
    };

    @Override
    public final void onAttach() {
        super.onAttach();

        // The first refresh passes false, so an empty cache at attach does not call the loader.
        refresh(false);
        listenerRegistration = chatManager.addIdListener(chatChangeListener);
        chatManager.requestBatch(contact);
    }

    @Override
    public final void onDetach() {
        if (listenerRegistration != null) {
            listenerRegistration.unregister();
            listenerRegistration = null;
        }
    }

    void refresh(final boolean reloadOnEmpty) {
        appendMessages(chatManager.getMessages(contact), reloadOnEmpty);
    }

    void appendMessages(List<ChatMessage> list, boolean reloadOnEmpty) {
        List<ChatMessage> messageList = messages;

        // The incoming list is edited in place. removeAll relies on ChatMessage equality to drop
        // messages already in the cursor.
        list.removeAll(messageList);

        // Walking backwards lets remove(i) run without skipping the element that shifts into slot
        // i.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getType() == MessageType.SYSTEM) {
                list.remove(i);
            }
        }
        Collections.reverse(list);

        if (!list.isEmpty()) {
            messageList.addAll(list);

            if (!messages.isEmpty()) {
                // selectedIndex defaults to 0. When targetMessageId is set, it moves to the
                // highest index whose server id matches.
                selectedIndex = 0;
                if (targetMessageId != 0) {
                    for (int i = messages.size() - 1; i >= 0; i--) {
                        if (messages.get(i).getServerId() == targetMessageId) {
                            selectedIndex = i;
                            break;
                        }
                    }
                }
            }

            notifyDataSetChanged();
        }

        // Unsubscribing before calling the loader means a single empty result calls it once rather
        // than on every later change.
        if (messageList.isEmpty() && reloadOnEmpty) {
            if (listenerRegistration != null) {
                listenerRegistration.unregister();
                listenerRegistration = null;
            }
            loader.onContactChanged(contact);
        }
    }

}
