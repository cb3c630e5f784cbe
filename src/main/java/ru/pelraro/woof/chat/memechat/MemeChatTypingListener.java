/*
 * Runs on each edit of the chat input and drives the screen's shared TypingNotifier. A fresh
 * TYPING is sent, with lookingSince stamped, after any cancelled resend. When the notifier is
 * already TYPING inside the window, it calls sendLooking instead.
 */
package ru.pelraro.woof.chat.memechat;

import ru.pelraro.woof.chat.TypingNotifier;
import ru.pelraro.woof.chat.controls.ChatControls;
import ru.pelraro.woof.util.Logger;

final class MemeChatTypingListener implements ChatControls.TypingListener {
    final MemeChatScreen screen;

    MemeChatTypingListener(final MemeChatScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onMessageChanged() {
        final TypingNotifier notifier = screen.typingNotifier;
        Logger.i("TypingNotifier: startTyping");
        long currentTimeMillis = System.currentTimeMillis();
        // a new typing state is sent only if none was sent within the last 7 seconds
        if (!(notifier.state == TypingNotifier.TypingState.TYPING
                && currentTimeMillis - notifier.lookingSince <= 7000L)) {
            notifier.cancelResend();
            notifier.state = TypingNotifier.TypingState.TYPING;
            notifier.sendTyping(notifier.state, null);
            // The window is measured from this stamp: edits at 0 s and 3 s send TYPING and then
            // call sendLooking, and an edit at 8 s falls outside the window and sends TYPING
            // again.
            notifier.lookingSince = System.currentTimeMillis();
        } else {
            Logger.i("TypingNotifier: startTyping - scheduleCancelTyping");
            notifier.sendLooking();
        }
    }
}
