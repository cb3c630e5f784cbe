/*
 * Caches up to 100 ContactChat entries in an LruCache. loadChatInfo asks the server for a chat's
 * info. applyChatInfo merges each response into the cached entry, loading it from the database or
 * creating it on a miss, then saves it and broadcasts the chat's sn on chatEvents. getChatInfo
 * only reads the cache and returns null for a chat that was never applied or was evicted.
 */
package ru.pelraro.woof.chat;

import android.util.LruCache;

import java.util.List;

import ru.pelraro.event.listener.Broadcaster;
import ru.pelraro.event.listener.ListenerList;
import ru.pelraro.jproto.robusto.ChatMember;
import ru.pelraro.jproto.robusto.GetChatInfoResponse;
import ru.pelraro.jproto.robusto.RobustoCallback;
import ru.pelraro.jproto.robusto.methods.GetChatAdminList;
import ru.pelraro.woof.controller.contacts.ChatSessionController;
import ru.pelraro.woof.controller.proto.ProtoClient;
import ru.pelraro.woof.controller.storage.DaoManager;
import ru.pelraro.woof.dao.ChatInfo;
import ru.pelraro.woof.dao.Contact;
import ru.pelraro.woof.dao.UiContact;

/**
 * Загружает информацию о чатах. По запросу возвращает локальную информацию
 */
public class ChatScreenLauncher {
    ChatSessionController contactRepository;
    DaoManager dataProvider;
    ChatInfoMapper chatInfoUpdater;
    public ProtoClient protoClient;
    ChatInfoStore chatInfoListener;

    /**
     * getChatInfo looks up by contact key while applyChatInfo stores by response.sn, so a contact
     * finds its entry only when the two strings are equal.
     */
    public final LruCache<String, ContactChat> chatInfoStates = new LruCache<>(100);
    public Broadcaster<ChatUpdateListener> chatEvents = new ListenerList<>(ChatUpdateListener.class);

    public final ContactChat getChatInfo(UiContact contact) {
        return chatInfoStates.get(contact.getKey());
    }

    public final void loadChatInfo(final UiContact contact, String telejoin, Integer second, final RobustoCallback<GetChatInfoResponse> callback) {
        // Only a null contact or a key ending in "@chat.agent" triggers a request; a null contact
        // sends a null key along with telejoin and second. For any other contact nothing is sent
        // and the callback is never called.
        if (contact == null || contact.getKey().endsWith("@chat.agent")) {
            protoClient.requestChatInfo(contact != null ? contact.getKey() : null, telejoin, second, new RobustoCallback<GetChatInfoResponse>() {
                @Override
                public final void onResult(GetChatInfoResponse chatInfoResponse) {
                    // The response is applied before the caller's callback runs, so the caller
                    // already finds the updated entry through getChatInfo.
                    applyChatInfo(chatInfoResponse);
                    if (callback != null) {
                        callback.onResult(chatInfoResponse);
                    }
                }

                @Override
                public final void onFinished(boolean success) {
                    if (callback != null) {
                        callback.onFinished(success);
                    }
                }
            });
        }
    }

    /**
     * Asks the server for the admins of the chat (Robusto getChatAdmins); they reach the listener
     * as a member list, and a failure delivers nothing.
     */
    public final void requestAdminsList(UiContact contact, MembersListener listener) {
        protoClient.robustoClient.sendRequest(new GetChatAdminList(contact.getKey()), new AdminListMembersCallback(this, listener));
    }

    void applyChatInfo(final GetChatInfoResponse response) {
        // A chat not among the contacts (opened from its link, not joined) gets a contact of its
        // own, so its profile shows what the server tells.
        final Contact known = contactRepository.findContact(response.sn);
        final Contact contact = known != null ? known : new Contact(response.sn);
        // The cache lookup, the database read, the mapping and the save all run inside one chat
        // info DAO transaction.
        dataProvider.getChatInfoDao().runInTransaction(new Runnable() {
            @Override
            public final void run() {
                ContactChat contactChat = chatInfoStates.get(response.sn);
                // On a cache miss the stored row is loaded, or an empty ChatInfo is used when none
                // exists, before the mapper applies the response to it.
                if (contactChat == null) {
                    ChatInfo chatInfo = dataProvider.getChatInfoQueries().findBySn(response.sn);
                    if (chatInfo == null) {
                        chatInfo = new ChatInfo();
                    }

                    contactChat = new ContactChat(chatInfo, contact);
                    chatInfoStates.put(response.sn, contactChat);
                }
                chatInfoUpdater.applyChatInfo(contactChat, response);
                chatInfoListener.saveChatInfo(contactChat.chatInfo);
            }
        });

        // Listeners are told only after the transaction has run, and they receive just the sn.
        notifyChatChanged(response.sn);
    }

    public interface ChatUpdateListener {
        void onChatUpdated(String sn);
    }

    public interface MembersListener {
        void onMembersLoaded(List<ChatMember> members);
    }

    void notifyChatChanged(String sn) {
        chatEvents.getProxy().onChatUpdated(sn);
    }
}
