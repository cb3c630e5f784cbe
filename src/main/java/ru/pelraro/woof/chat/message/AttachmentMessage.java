/*
 * Base for media messages that always report a thumbnail; subclasses still supply the type and
 * description.
 */
package ru.pelraro.woof.chat.message;

import ru.pelraro.woof.dao.MessageData;

public abstract class AttachmentMessage extends MediaMessage {

    protected AttachmentMessage(MessageData data) {
        super(data);
    }

    @Override
    public boolean hasThumbnail() {
        return true;
    }
}
