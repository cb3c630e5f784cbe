/*
 * Attachment message for masked type 2 when MediaContentType.isDeleted is false, reporting IMAGE;
 * type 2 is what LinkParser gives several file-id characters with image/jpeg.
 */
package ru.pelraro.woof.chat.message;

import android.content.Context;

import life.o.R;

import ru.pelraro.woof.dao.MessageData;

public class ChatStickerMessage extends AttachmentMessage {

    protected ChatStickerMessage(MessageData data) {
        super(data);
    }

    @Override
    public MessageType getType() {
        return MessageType.IMAGE;
    }

    @Override
    public final String getDescription(Context context) {
        return context.getString(R.string.message_type_image);
    }

    static ChatStickerMessage create(MessageData data) {
        return new ChatStickerMessage(data);
    }
}
