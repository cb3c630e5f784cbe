/*
 * Maps each contact key to the message that should represent that chat: a telechat upload item
 * from chatProvider when there is one, otherwise the contact's last stored message. reload walks
 * every recent contact and refreshes its entry through updateChat.
 */
package ru.pelraro.woof.chat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ru.pelraro.util.LoadResult;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.controller.recents.RecentsController;
import ru.pelraro.woof.controller.transfer.BaseUploadManager;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.util.ContactsHelper;

public class ChatCache {

    public final Map<String, ChatMessage> chatsByKey = new ConcurrentHashMap<>();

    RecentsController recentsStore;
    BaseUploadManager chatProvider;
    ContactCache chatFactory;
    ContactsHelper listPool;
    ChatMessageStore messageStore;

    public final void reload() {
        LoadResult recents = listPool.obtain();
        try {
            recentsStore.load(recents, RecentsController.defaultFilter);
            for (int i = 0; i < recents.size; ++i) {
                UiContact contact = (UiContact) recents.get(i);
                updateChat(contact);
            }
        } finally {
            // The pooled result goes back to listPool even when loading or an update throws.
            listPool.recycle(recents);
        }
    }

    void updateChat(UiContact contact) {
        ChatMessage found = chatProvider.findItemForContact(contact);
        if (null == found || !found.isTelechat()) {
            found = chatFactory.getLastMessage(contact);
        }

        // A missing message removes the key, which also keeps nulls out of the ConcurrentHashMap,
        // where put with a null value would throw.
        if (null == found) {
            chatsByKey.remove(contact.getKey());
        } else {
            chatsByKey.put(contact.getKey(), found);
        }
    }

}
