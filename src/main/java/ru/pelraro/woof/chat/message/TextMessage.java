/*
 * Plain message reporting TEXT; getText and getDescription both return the media text unchanged,
 * and nothing else is parsed from the data.
 */
package ru.pelraro.woof.chat.message;

import android.content.Context;

import ru.pelraro.woof.dao.MessageData;

public final class TextMessage extends ChatMessage {
    private TextMessage(MessageData d) {
        super(d);
    }

    @Override
    public final MessageType getType() {
        return MessageType.TEXT;
    }

    public final String getText() {
        return media.text;
    }

    @Override
    public final String getDescription(Context context) {
        return getText();
    }

    static TextMessage create(MessageData mediaData) {
        return new TextMessage(mediaData);
    }
}
