/*
 * Message reporting UNKNOWN; its description is always a single ellipsis character whatever the
 * data holds, and nothing is parsed.
 */
package ru.pelraro.woof.chat.message;

import android.content.Context;

import ru.pelraro.woof.dao.MessageData;

public final class UnknownMessage extends ChatMessage {
    private UnknownMessage(MessageData d) {
        super(d);
    }

    @Override
    public final MessageType getType() {
        return MessageType.UNKNOWN;
    }

    @Override
    public final String getDescription(Context context) {
        return "…";
    }

    static UnknownMessage create(MessageData mediaData) {
        return new UnknownMessage(mediaData);
    }
}
