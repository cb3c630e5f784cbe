/*
 * Message reporting SNAP_STUB. It parses nothing from the data, and its description is always the
 * snap_expired string resource.
 */
package ru.pelraro.woof.chat.message;

import android.content.Context;

import life.o.R;

import ru.pelraro.woof.dao.MessageData;

public final class SnapStubMessage extends ChatMessage {
    private SnapStubMessage(MessageData d) {
        super(d);
    }

    @Override
    public final MessageType getType() {
        return MessageType.SNAP_STUB;
    }

    @Override
    public final String getDescription(Context context) {
        return context.getString(R.string.snap_expired);
    }

    static SnapStubMessage create(MessageData mediaData) {
        return new SnapStubMessage(mediaData);
    }
}
