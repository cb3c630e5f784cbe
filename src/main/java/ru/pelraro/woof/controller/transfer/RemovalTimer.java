/*
 * Counts down 3 seconds in 100 ms ticks, reporting 0 to 100 percent progress for one message. When
 * the countdown ends it removes the message from the manager and drops the contact's cached chat.
 */
package ru.pelraro.woof.controller.transfer;

import android.os.CountDownTimer;

import ru.pelraro.woof.chat.ChatCache;
import ru.pelraro.woof.chat.message.ChatMessage;

public final class RemovalTimer extends CountDownTimer {
    final BaseUploadManager manager;
    final ChatMessage message;

    public RemovalTimer(BaseUploadManager manager, ChatMessage message) {
        super(3000, 100);
        this.manager = manager;
        this.message = message;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // Elapsed share times 100; with 1500 ms left this gives (1 - 0.5) * 100 = 50.
        manager.progressByItem.put(message, (int) ((1f - millisUntilFinished / 3000f) * 100));
        manager.listeners.getProxy().onItemChanged(message);
    }

    @Override
    public final void onFinish() {
        manager.removeItem(message);
        ChatCache chatController = manager.chatController;
        // The contact's chat entry is removed after removeItem has already notified listeners
        // once.
        chatController.chatsByKey.remove(message.getContact().getKey());
        manager.listeners.getProxy().onItemRemoved(message);
    }
}
