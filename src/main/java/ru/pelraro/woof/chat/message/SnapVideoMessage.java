/*
 * Video message reporting SNAP_VIDEO. As in SnapImageMessage, its final text field holds the
 * result of LinkParser.stripLeadingUrl, computed once at construction.
 */
package ru.pelraro.woof.chat.message;

import ru.pelraro.woof.dao.MessageData;

public final class SnapVideoMessage extends ChatVideoMessage {
    public final String text;

    private SnapVideoMessage(MessageData d) {
        super(d);
        text = LinkParser.stripLeadingUrl(d);
    }

    @Override
    public final MessageType getType() {
        return MessageType.SNAP_VIDEO;
    }

    static SnapVideoMessage create(MessageData mediaData) {
        return new SnapVideoMessage(mediaData);
    }
}
