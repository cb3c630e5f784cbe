/*
 * When connectivity returns, every message parked in the sender's offlineMessages is resent and
 * the list is cleared; a disconnect does nothing.
 */
package ru.pelraro.woof.chat;

import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.controller.network.EventSource;

final class MessageSenderConnectivityListener implements EventSource.EventSourceListener {
    final MessageSender manager;

    MessageSenderConnectivityListener(MessageSender manager) {
        this.manager = manager;
    }

    @Override
    public final void onConnectivityChanged(boolean connected) {
        MessageSender manager = this.manager;
        if (connected) {
            // Holding the sender's monitor keeps the synchronized sendOrDefer and cancel from
            // changing the list during the loop; resend re-enters the same monitor.
            synchronized (manager) {
                for (ChatMessage m : manager.offlineMessages) {
                    manager.resend(m);
                }
                manager.offlineMessages.clear();
            }
        }
    }
}
