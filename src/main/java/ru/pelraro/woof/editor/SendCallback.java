/*
 * Runnable that render calls after saving. It builds a MediaUploadInfo from the request and wraps
 * it as a ChatSender.PendingMedia. It addresses the message to the request's contacts with the
 * sendSeparately flag, then hands it to the owning manager's chatController.
 */
package ru.pelraro.woof.editor;

import ru.pelraro.woof.chat.ChatSender;
import ru.pelraro.woof.dao.MediaUploadInfo;

final class SendCallback implements Runnable {
    final MediaUploadManager.MediaRequest request;
    final MediaUploadManager outer;

    public SendCallback(MediaUploadManager outer, MediaUploadManager.MediaRequest request) {
        this.outer = outer;
        this.request = request;
    }

    @Override
    public void run() {
        MediaUploadInfo info = MediaUploadManager.toUploadInfo(request);
        ChatSender.PendingMedia message = new ChatSender.PendingMedia(info);
        message.setContacts(request.contacts, request.sendSeparately);
        outer.chatController.accept(message);
    }
}
