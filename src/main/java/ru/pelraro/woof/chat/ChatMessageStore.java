/*
 * Persists the MessageData rows behind chat messages through dao and tells subscribed
 * ChatMessageListeners about the results. Edits that keep a message (updateMessage,
 * applyUploadResult, linkOlderMessage) end in saveMessage, which saves the row and then fires
 * onMessageChanged. Deletions, including clearChatHistory, fire onContactChanged with the display
 * info that contactInfoFactory builds for the affected contact. The static checks treat a zero row
 * id as unsaved and a zero history id as unsynced.
 */
package ru.pelraro.woof.chat;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.cyrevia.fileslib.upload.dto.UploadResponse;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.b.a.a.a.a.Table;
import ru.pelraro.event.listener.Broadcaster;
import ru.pelraro.event.listener.Subscription;
import ru.pelraro.event.listener.SynchronizedListenerList;
import ru.pelraro.woof.chat.message.ChatHistory;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.controller.contacts.ContactItem;
import ru.pelraro.woof.controller.contacts.NameFormatter;
import ru.pelraro.woof.controller.proto.MessageFilter;
import ru.pelraro.woof.controller.recents.UiRecent;
import ru.pelraro.woof.controller.storage.DaoManager;
import ru.pelraro.woof.dao.MessageData;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.loader.ImageLoader;
import ru.pelraro.woof.media2.ImageQuality;

public class ChatMessageStore {
    ChatHistory messageConverter;
    public DaoManager dao;
    MessageFilter messageFilter;
    NameFormatter contactInfoFactory;
    ImageLoader fileLoader;

    public interface ChatMessageListener {
        void onContactChanged(ContactItem item);
        void onMessageChanged(ChatMessage message);
    }

    private final Broadcaster<ChatMessageListener> listeners = new SynchronizedListenerList<>(ChatMessageListener.class);

    public final Subscription addListener(ChatMessageListener listener) {
        return listeners.subscribe(listener);
    }

    public void updateMessage(final ChatMessage message, final HistoryRequest patch) {
        boolean modified = false;

        final MessageData dto = message.media;
        // A history id is filled in only while the message is still unsynced (zero); once set, it
        // is never overwritten here.
        if (0 == dto.getHistoryId()) {
            dto.setHistoryId(patch.pageSize);
            modified = true;
        }

        if (dto.sortOrder != patch.olderMsgId) {
            dto.sortOrder = patch.olderMsgId;
            modified = true;
        }

        if (dto.timestamp != patch.timestamp) {
            dto.timestamp = patch.timestamp;
            modified = true;
        }

        // Saves and notifies once, and only if some field changed. Example: historyId 0, sortOrder
        // 5 and timestamp 100, with a patch of pageSize 42, olderMsgId 5 and timestamp 100, sets
        // only historyId to 42 and saves. A second identical call changes and saves nothing.
        if (modified) {
            saveMessage(message);
        }
    }

    public final void saveMessage(ChatMessage message) {
        dao.getMessageDataDao().save(message.media);
        notifyMessageChanged(message);
    }

    public void applyUploadResult(ChatMessage message, final UploadResponse result) {
        final MessageData dto = message.media;
        dto.mimeType = UploadResponse.Data.getMime(result.data);
        dto.previewUrl = UploadResponse.Data.getFileid(result.data);
        dto.extraData = UploadResponse.Data.getTtlId(result.data);

        dto.text = UploadResponse.Data.getStaticUrl(result.data);
        dto.url = UploadResponse.Data.getDlink(result.data);

        // The ORIGINAL image entry for this message is invalidated before the save, so the change
        // notification is sent after that call.
        fileLoader.invalidate(message, ImageQuality.ORIGINAL);
        saveMessage(message);
    }

    public void linkOlderMessage(final ChatMessage message, final ChatMessage linkTo) {
        final MessageData dto = message.media;

        // A null linkTo resets sortOrder to 0; the message is saved and announced even when the
        // value is unchanged.
        if (linkTo != null) {
            dto.sortOrder = linkTo.media.getHistoryId();
        } else {
            dto.sortOrder = 0;
        }

        saveMessage(message);
    }

    public ChatMessage findMessage(String contactId, long messageId) {
        MessageData dto = dao.getMessageDataQueries().findByHistoryId(contactId, messageId);
        // Null when no row matches the contact and history id.
        return dto == null ? null : messageConverter.toMessage(dto);
    }

    public void deleteMessage(final ChatMessage message) {
        dao.getMessageDataDao().delete(message.media);
        notifyContactChanged(message.getContact());
    }

    public void deleteMessages(final List<ChatMessage> messages) {
        final Table<MessageData> table = dao.getMessageDataDao();
        // All rows are deleted in one transaction before any listener is told.
        table.runInTransaction(new Runnable() {
            @Override
            public void run() {
                for (ChatMessage item : messages) {
                    table.delete(item.media);
                }
            }
        });

        Set<String> updated = new HashSet<>();
        for (ChatMessage msg : messages) {
            String contactId = msg.getContact().getKey();
            // HashSet.add returns false for a key already seen, so each contact is announced once.
            // Messages for A, A and B give two notifications, and an empty list gives none.
            if (updated.add(contactId)) {
                notifyContactChanged(msg.getContact());
            }
        }
    }

    public void clearChatHistory(final UiRecent recent, final long before) {
        // A one-element array, because the anonymous Runnable can only capture effectively final
        // locals yet must report whether anything was deleted.
        final Boolean[] modified = {false};
        // This local shadows the dao field, which is why the query below goes through
        // ChatMessageStore.this.dao.
        final Table<MessageData> dao = this.dao.getMessageDataDao();

        dao.runInTransaction(new Runnable() {
            @Override
            public void run() {
                // select page
                for (boolean cont = true; cont;) {
                    long toTime = recent.recent.firstUnreadHistoryId;
                    // With no first unread history id, or for a chat whose id ends in
                    // "@chat.agent", the upper bound is lifted to Long.MAX_VALUE.
                    if (0 == toTime || recent.recent.sn.endsWith("@chat.agent")) {
                        toTime = Long.MAX_VALUE;
                    }
                    // A result of exactly 1000 rows makes the loop run again, and a smaller one
                    // ends it after this pass.
                    List<MessageData> insideRange = ChatMessageStore.this.dao
                            .getMessageDataQueries().findEarlierMessages(recent.recent.sn, before
                            , toTime);
                    if (insideRange.isEmpty()) {
                        // delete complete
                        break;
                    }

                    // continue if a full page was selected
                    cont = insideRange.size() == 1000;

                    // keep only messages accepted by the filter
                    Iterable<MessageData> confirmedReadAndFlushed = Iterables.filter(insideRange,
                            new Predicate<MessageData>() {
                                @Override
                                public boolean apply(MessageData m) {
                                    return messageFilter.isUnread(m, before);
                                }
                            });

                    // This stop matters: with nothing deleted, the next query would return the
                    // same rows and the loop would never end.
                    if (!confirmedReadAndFlushed.iterator().hasNext()) {
                        // nothing left to delete
                        break;
                    }

                    dao.delete(confirmedReadAndFlushed);
                    modified[0] = true;
                }
            }
        });

        // Listeners hear of the clear once, after the transaction, and only when at least one row
        // was deleted.
        if (modified[0]) {
            notifyContactChanged(recent);
        }
    }

    public final void notifyMessageChanged(ChatMessage msg) {
        listeners.getProxy().onMessageChanged(msg);
    }

    public final void notifyContactChanged(UiContact contact) {
        ContactItem item = contactInfoFactory.getDisplayInfo(contact);
        listeners.getProxy().onContactChanged(item);
    }

    public static boolean isSaved(ChatMessage message) {
        // A row id of 0 means the data has never been saved; MessageReplaceTask resets it to 0
        // after deleting the rows.
        return 0L != message.media.id;
    }

    public static boolean isSynced(ChatMessage message) {
        return 0L != message.media.getHistoryId();
    }

}
