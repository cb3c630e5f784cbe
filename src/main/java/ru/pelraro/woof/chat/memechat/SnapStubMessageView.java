/*
 * Message view for SnapStubMessage that adds nothing to BaseMessageView beyond fixing the message
 * type; SnapStubMessageView_ supplies its content.
 */
package ru.pelraro.woof.chat.memechat;

import android.annotation.SuppressLint;
import android.content.Context;

import ru.pelraro.woof.chat.message.SnapStubMessage;

@SuppressLint("ViewConstructor")
public class SnapStubMessageView extends BaseMessageView<SnapStubMessage> {

    public SnapStubMessageView(Context context, MessageViewParams params) {
        super(context, params);
    }
}
