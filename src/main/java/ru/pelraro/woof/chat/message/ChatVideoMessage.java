/*
 * Attachment message reporting VIDEO, described by a string resource. It stays open with a
 * protected constructor so ChatSession and SnapVideoMessage can extend it and override the type.
 */
package ru.pelraro.woof.chat.message;

import android.content.Context;

import life.o.R;

import ru.pelraro.woof.dao.MessageData;

public class ChatVideoMessage extends AttachmentMessage {

    protected ChatVideoMessage(MessageData d) {
        super(d);
    }

    @Override
    public MessageType getType() {
        return MessageType.VIDEO;
    }

    @Override
    public String getDescription(Context context) {
        return context.getString(R.string.message_type_video);
    }

    static ChatVideoMessage create(MessageData data) {
        return new ChatVideoMessage(data);
    }
}
