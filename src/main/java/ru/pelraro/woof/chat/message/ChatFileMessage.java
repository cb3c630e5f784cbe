/*
 * Attachment message that ChatHistory's loader builds for masked type 256, the type LinkParser
 * gives to file ids starting with '4'; it reports MessageType.GIF and the GIF string as its
 * description.
 */
package ru.pelraro.woof.chat.message;

import android.content.Context;

import life.o.R;

import ru.pelraro.woof.dao.MessageData;

public final class ChatFileMessage extends AttachmentMessage {

    private ChatFileMessage(MessageData data) {
        super(data);
    }

    @Override
    public final MessageType getType() {
        return MessageType.GIF;
    }

    @Override
    public final String getDescription(Context context) {
        return context.getString(R.string.message_type_gif);
    }

    static ChatFileMessage create(MessageData media) {
        return new ChatFileMessage(media);
    }
}
