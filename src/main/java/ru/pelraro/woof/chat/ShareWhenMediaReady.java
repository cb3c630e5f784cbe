/*
 * Defers a call to chatSender.share for one item. The target held in the callback reference is
 * cast to SharingCallback when run, so it must implement that interface or the cast throws.
 */
package ru.pelraro.woof.chat;

import ru.pelraro.woof.util.CallbackHolder;

public final class ShareWhenMediaReady implements Runnable {
    final ChatSender chatSender;
    final ChatSender.ShareItem item;
    final CallbackHolder.CallbackRef ref;

    public ShareWhenMediaReady(ChatSender chatSender, ChatSender.ShareItem itemVar, CallbackHolder.CallbackRef callbackRef) {
        this.chatSender = chatSender;
        this.item = itemVar;
        this.ref = callbackRef;
    }

    @Override
    public final void run() {
        this.chatSender.share(this.item, (ChatSender.SharingCallback) this.ref.target);
    }
}
