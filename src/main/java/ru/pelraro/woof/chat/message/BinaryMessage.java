/*
 * Message that ChatHistory's loader builds for masked types 8 and 16, reporting BINARY; its
 * description is the row's own text field rather than a string resource.
 */
package ru.pelraro.woof.chat.message;

import android.content.Context;

import ru.pelraro.woof.dao.MessageData;

public final class BinaryMessage extends ChatMessage {

    private BinaryMessage(MessageData data) {
        super(data);
    }

    static BinaryMessage create(MessageData data) {
        return new BinaryMessage(data);
    }

    @Override
    public final MessageType getType() {
        return MessageType.BINARY;
    }

    @Override
    public final String getDescription(Context context) {
        return media.text;
    }
}
