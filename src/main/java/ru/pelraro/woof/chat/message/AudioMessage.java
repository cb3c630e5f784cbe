/*
 * Media message reporting MessageType.AUDIO, with the message_type_ptt_message string as its
 * description; its constructor passes null to MediaMessage instead of message data.
 */
package ru.pelraro.woof.chat.message;

import android.content.Context;

import life.o.R;

public final class AudioMessage extends MediaMessage {

    protected AudioMessage() {
        super(null);
    }

    @Override
    public final MessageType getType() {
        return MessageType.AUDIO;
    }

    @Override
    public final String getDescription(Context context) {
        return context.getString(R.string.message_type_ptt_message);
    }
}
