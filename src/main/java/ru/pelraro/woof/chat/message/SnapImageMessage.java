/*
 * ChatStickerMessage subclass reporting SNAP_IMAGE. Its final text field holds the result of
 * LinkParser.stripLeadingUrl for the data, computed once at construction.
 */
package ru.pelraro.woof.chat.message;

import ru.pelraro.woof.dao.MessageData;

public final class SnapImageMessage extends ChatStickerMessage {
    public final String text;

    private SnapImageMessage(MessageData d) {
        super(d);
        text = LinkParser.stripLeadingUrl(d);
    }

    @Override
    public final MessageType getType() {
        return MessageType.SNAP_IMAGE;
    }

    static SnapImageMessage create(MessageData mediaData) {
        return new SnapImageMessage(mediaData);
    }
}
