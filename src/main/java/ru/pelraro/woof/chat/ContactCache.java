/*
 * Reads a contact's message rows through the DAO, turns each MessageData into a ChatMessage with
 * messageFactory, and starts history requests to the server through protoClient. getMessages and
 * getMessagesBefore call historyManager.purgeExpired before querying, so rows past the cutoff are
 * cleared first. ChatHistoryManager.fillHistory in turn calls getMessages, so the two classes call
 * into each other. All dependency fields must be assigned before use, and idListeners is a public
 * broadcaster that this class only lets callers subscribe to.
 */
package ru.pelraro.woof.chat;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.event.listener.Broadcaster;
import ru.pelraro.event.listener.Subscription;
import ru.pelraro.event.listener.SynchronizedListenerList;
import ru.pelraro.jproto.robusto.methods.GetHistoryBatch;
import ru.pelraro.util.LoadResult;
import ru.pelraro.woof.chat.message.ChatHistory;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.controller.profile.Profile;
import ru.pelraro.woof.controller.profile.ProfileStore;
import ru.pelraro.woof.controller.proto.ChatListener;
import ru.pelraro.woof.controller.proto.PendingMessage;
import ru.pelraro.woof.controller.proto.RecentsHistorySync;
import ru.pelraro.woof.controller.proto.SingleRequestHistoryCallback;
import ru.pelraro.woof.controller.recents.RecentsController;
import ru.pelraro.woof.controller.storage.DaoManager;
import ru.pelraro.woof.dao.MessageData;
import ru.pelraro.woof.dao.UiContact;

public class ContactCache {

    public interface MessageIdListener {

        void onMessageId(final String id);

    }

    RecentsController recentsManager;

    RecentsHistorySync protoClient;

    DaoManager database;

    ChatHistory messageFactory;

    ChatHistoryManager historyManager;

    ChatMessageStore historyWatcher;

    ProfileStore profileProvider;

    public final Broadcaster<MessageIdListener> idListeners = new SynchronizedListenerList<>(MessageIdListener.class);

    public final Subscription addIdListener(final MessageIdListener listener) {
        return this.idListeners.subscribe(listener);
    }

    /**
     * Takes no contact and converts every row findWatchPending returns.
     */
    List<ChatMessage> getAllMessages() {
        return this.toMessages(this.database.getMessageDataQueries().findWatchPending());
    }

    public List<ChatMessage> getMessagesBefore(final UiContact contact, final long before) {
        this.historyManager.purgeExpired(contact);
        Profile profile = this.profileProvider.getProfile();
        // When no profile is loaded, the query gets an empty login instead of failing on null.
        String login = profile == null ? "" : profile.credentials.getLogin();
        return this.toMessages(this.database.getMessageDataQueries().findIncomingAfterHistory(contact.getKey(), login, before));
    }

    public List<ChatMessage> getMessages(final UiContact contact) {
        this.historyManager.purgeExpired(contact);
        return this.toMessages(this.database.getMessageDataQueries().findHistoryByContact(contact.getKey()));
    }

    /**
     * Unlike getMessages this does not purge first, and it returns null when the query finds no
     * row.
     */
    public ChatMessage getLastMessage(final UiContact contact) {
        final String login;
        Profile profile = profileProvider.getProfile();
        if (profile == null) {
            login = "";
        } else {
            login = profile.credentials.getLogin();
        }
        MessageData messageData = database.getMessageDataQueries().findLatestIncomingMessage(contact.getKey(), login);
        return messageData == null ? null : this.messageFactory.toMessage(messageData);
    }

    /**
     * Keeps the DAO's row order and sizes the result up front; an empty input gives an empty list.
     */
    private List<ChatMessage> toMessages(final List<MessageData> messages) {
        final List<ChatMessage> response = new ArrayList<>(messages.size());
        for (final MessageData message : messages) {
            response.add(messageFactory.toMessage(message));
        }
        return response;
    }

    public void requestHistory(final UiContact contact) {
        // Read and purged before the request is sent, so the callback appends this snapshot
        // instead of rereading storage.
        final List<ChatMessage> cachedMessages = this.getMessages(contact);
        this.protoClient.loadHistory(
            contact,
            new ChatListener() {

                @Override
                public final void onChanged(final LoadResult<ChatMessage> messages) {
                    // Cached messages go after whatever the list holds, then the whole list is
                    // reversed. Example: [s1, s2] plus cached [c1] gives [s1, s2, c1]; with last =
                    // 2 only i = 0 runs, swapping the ends into [c1, s2, s1], and an odd middle
                    // stays put.
                    messages.addAll(cachedMessages);
                    // reverse the collected messages in place
                    int last = messages.size - 1;
                    // Starting at size / 2 - 1 means a list of zero or one element skips the loop.
                    for (int i = messages.size / 2 - 1; i >= 0; i--) {
                        int j = last - i;
                        Object item = messages.data[i];
                        messages.data[i] = messages.data[j];
                        messages.data[j] = item;
                    }
                }
            },
            null);
    }

    public void requestBatch(final UiContact contact) {
        RecentsHistorySync protoClient = this.protoClient;
        // The patch version read once here is passed both in the request and to the callback.
        String patchVersion = protoClient.getPatchVersion(contact.getKey());
        GetHistoryBatch.Builder builder = GetHistoryBatch.builder();
        builder.sn = contact.getKey();
        builder.patchVersion = patchVersion;
        // A fresh PendingMessage supplies the sub-request id, and the same object is handed to the
        // callback.
        PendingMessage request = new PendingMessage("no_id", null, null, true);
        GetHistoryBatch.SubRequestBuilder subRequest = builder.subRequest(request.requestId);
        subRequest.fromMsgId = -1L;
        subRequest.tillMsgId = 0L;
        subRequest.count = 100;
        subRequest.telechat = true;
        subRequest.endSubRequest();
        protoClient.historyRequester.requestHistory(builder, new SingleRequestHistoryCallback(protoClient, contact, patchVersion, request));
    }
}
