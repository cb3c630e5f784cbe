/*
 * PTS variant of the video message: it keeps the video attachment handling but reports PTS,
 * describes itself with a fixed string resource and always reports a thumbnail.
 */
package ru.pelraro.woof.chat.message;

import android.content.Context;

import life.o.R;

import ru.pelraro.woof.dao.MessageData;

public final class ChatSession extends ChatVideoMessage {

    private ChatSession(MessageData d) {
        super(d);
    }

    @Override
    public final MessageType getType() {
        return MessageType.PTS;
    }

    @Override
    public final String getDescription(Context context) {
        return context.getString(R.string.message_type_pts_message);
    }

    @Override
    public final boolean hasThumbnail() {
        return true;
    }

    static ChatSession create(MessageData mediaData) {
        return new ChatSession(mediaData);
    }
}
