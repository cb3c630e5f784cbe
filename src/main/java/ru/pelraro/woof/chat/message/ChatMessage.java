/*
 * Base for every typed chat message. It wraps a MessageData, held as media, and exposes it through
 * getters, some of which read fields of other names, such as the creation time from sizeBytes.
 * Each instance gets a process-wide localId, while equality uses the peer key and the row id.
 * Contact views are built lazily and read media on every call.
 */
package ru.pelraro.woof.chat.message;

import android.content.Context;
import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicLong;

import ru.pelraro.util.ErrorReporter;
import ru.pelraro.woof.chat.ChatPageItem;
import ru.pelraro.woof.controller.proto.Identifier;
import ru.pelraro.woof.dao.MessageData;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.media2.MediaItem;

public abstract class ChatMessage extends MediaItem<MessageData> implements ChatPageItem {

    /**
     * Starts at 1 and is shared by all subclasses, so each constructed object gets its own
     * localId, even when two wrappers hold the same row.
     */
    private static final AtomicLong idCounter = new AtomicLong(1);

    public final Identifier contactKey;
    public final long localId;

    private UiContact contact;
    private UiContact senderContact;

    public boolean flagged;

    ChatMessage(MessageData data) {
        super(data);
        // contactKey is fixed from peerSn at construction, whereas PeerContact.getKey reads the
        // current media.peerSn.
        this.contactKey = new Identifier(data.peerSn);
        this.localId = idCounter.getAndIncrement();
    }

    public abstract MessageType getType();
    public abstract String getDescription(Context context);

    public final boolean isTelechat() {
        return media.telechatMessage;
    }

    public final long getId() {
        return media.id;
    }

    @Override
    public final boolean isPlaceholder() {
        return false;
    }

    public final UiContact getContact() {
        if (this.contact == null) {
            this.contact = new PeerContact();
        }
        return this.contact;
    }

    public final UiContact getSenderContact() {
        if (this.senderContact == null) {
            this.senderContact = new SenderContact();
        }
        return this.senderContact;
    }

    /**
     * Id of the file a media message carries; MediaMessage reads the same field.
     */
    public String getFileId() {
        return media.previewUrl;
    }

    public final long getServerId() {
        return media.getHistoryId();
    }

    public final long getTimestamp() {
        return media.timestamp;
    }

    /**
     * Reads sizeBytes, the slot where MessageBuilder.build stores the creation time.
     */
    public final long getCreationTime() {
        return media.sizeBytes;
    }

    public final long getUpdateTime() {
        return media.sortOrder;
    }

    private final class PeerContact extends UiContact {

        @Override
        public final String getKey() {
            return media.peerSn;
        }

        @Override
        public final String getName() {
            MessageData message = media;
            String name = message.body;
            // An empty body is reported, and the peer key is shown instead.
            if (TextUtils.isEmpty(name)) {
                ErrorReporter.report(new IllegalStateException("Missing contact name"));
                name = message.peerSn;
            }
            return name;
        }

        @Override
        public final String getSortKey() {
            return "";
        }
    }

    /**
     * The key falls back to the peer's key when contactSn is empty. The name tries senderName,
     * then contactSn (reporting the gap), then the peer's name.
     */
    private final class SenderContact extends UiContact {

        @Override
        public final String getKey() {
            String key = media.contactSn;
            if (!TextUtils.isEmpty(key)) {
                return key;
            }
            return ChatMessage.this.getContact().getKey();
        }

        @Override
        public final String getName() {
            MessageData data = media;
            String name = data.senderName;
            if (TextUtils.isEmpty(name)) {
                name = data.contactSn;
                if (!TextUtils.isEmpty(name)) {
                    ErrorReporter.report(new IllegalStateException("Missing sender name for non-empty sender screenName"));
                } else {
                    name = ChatMessage.this.getContact().getName();
                }
            }
            return name;
        }

        @Override
        public final String getSortKey() {
            return "";
        }
    }

    /**
     * Two wrappers are equal when they share the peer key and row id, whatever their localId or
     * subclass; hashCode mixes the same two values.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof ChatMessage))
            return false;

        ChatMessage that = (ChatMessage) o;

        return contactKey.equals(that.contactKey)
                && media.id == that.media.id;
    }

    @Override
    public int hashCode() {
        long id = media.id;
        int hash = (int) (id ^ (id >>> 32));
        return hash * 31 + contactKey.hashCode();
    }
}
