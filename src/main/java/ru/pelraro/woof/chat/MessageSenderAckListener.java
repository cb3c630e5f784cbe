/*
 * Forwards each onImMessage event to MessageSender.onMessageAcked; processNext fires such events
 * after every successful send response.
 */
package ru.pelraro.woof.chat;

import ru.pelraro.woof.controller.proto.ProtoClient;

final class MessageSenderAckListener implements ProtoClient.ImEventListener {
    final MessageSender manager;

    MessageSenderAckListener(MessageSender manager) {
        this.manager = manager;
    }

    @Override
    public final void onImMessage(HistoryRequest request) {
        manager.onMessageAcked(request);
    }
}
