/*
 * A telechat screen that starts from one given message. `init` opens the `MessageNavigator` source
 * on the contact and that message before the base `init` runs. Each change of current message is
 * passed to `presenter.markPendingWatch`.
 */
package ru.pelraro.woof.chat;

import android.annotation.SuppressLint;
import android.content.Context;

import ru.pelraro.woof.chat.message.ChatMessage;

@SuppressLint("ViewConstructor")
public class MessageTelechatScreen extends AbstractTelechatScreen {

    MessageNavigator source;

    private final ChatMessage message;

    MessageWatchSync presenter;

    public MessageTelechatScreen(Context context, ChatMessage message) {
        super(context, message.getContact());
        this.message = message;
    }

    @Override
    final void init() {
        // The source is opened first, so it already holds the contact and message when the base
        // `init` reads it through `getSource`.
        source.open(getContact(), message);
        super.init();
    }

    @Override
    MessageCursor getSource() {
        return source;
    }

    @Override
    final void onCurrentMessageChanged(ChatMessage current) {
        presenter.markPendingWatch(current);
    }
}
