package ru.pelraro.woof.chat;

import ru.pelraro.woof.controller.proto.ProtoClient;

final class MessageSender$2 implements ProtoClient.ImEventListener {
    final MessageSender manager;

    MessageSender$2(MessageSender manager) {
        this.manager = manager;
    }

    @Override
    public final void onImMessage(HistoryRequest request) {
        manager.onMessageAcked(request);
    }
}
