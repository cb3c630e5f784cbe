/*
 * Message reporting SYSTEM whose description is the raw media text, returned as-is without a
 * string resource or any formatting.
 */
package ru.pelraro.woof.chat.message;

import android.content.Context;

import ru.pelraro.woof.dao.MessageData;

public final class SystemMessage extends ChatMessage {
    private SystemMessage(MessageData d) {
        super(d);
    }

    @Override
    public final MessageType getType() {
        return MessageType.SYSTEM;
    }

    @Override
    public final String getDescription(Context context) {
        return media.text;
    }

    static SystemMessage create(MessageData mediaData) {
        return new SystemMessage(mediaData);
    }
}
