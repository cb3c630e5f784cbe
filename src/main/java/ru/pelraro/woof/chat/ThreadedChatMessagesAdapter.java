/*
 * Adds thread handling to ChatMessagesAdapter. The message lookup in reloadMessages runs on the
 * "DAO" thread, and appendMessages, which changes the list and notifies observers, is always
 * posted to the main thread. create wires RecentsDao and AsyncChatDao, and afterInject_ then
 * initialises both.
 */
package ru.pelraro.woof.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.Callable;

import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.controller.recents.RecentsDao;

public final class ThreadedChatMessagesAdapter extends ChatMessagesAdapter {
    /**
     * Main-looper handler that makes list changes and change notifications happen on the UI
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private Context context_;

    private ThreadedChatMessagesAdapter(Context context_) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context_;
    }

    public static ThreadedChatMessagesAdapter create(Context context) {
        ThreadedChatMessagesAdapter adapter = new ThreadedChatMessagesAdapter(context);
        adapter.recents = RecentsDao.getInstance(adapter.context_);
        adapter.chatStore = AsyncChatDao.getInstance(adapter.context_);
        return adapter;
    }

    public final void afterInject_() {
        ((RecentsDao) recents).afterInject_();
        ((AsyncChatDao) chatStore).afterInject_();
    }

    @Override
    public final void appendMessages(final List<ChatMessage> messages, final boolean showAdditionalInfo) {
        // Posted even when the caller is already on the main thread, so the list changes on a
        // later loop turn. The messages list is passed along as it is and is changed there.
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                ThreadedChatMessagesAdapter.super.appendMessages(messages, showAdditionalInfo);
            }
        });
    }

    // Runs directly when already on the "DAO" thread, otherwise queues it there
    @Override
    public final void reloadMessages(final boolean showAdditionalInfo) {
        if (org.androidannotations.api.a_2.ai("", "DAO")) {
            super.reloadMessages(showAdditionalInfo);
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable() {
                @Override
                public final Object call() {
                    ThreadedChatMessagesAdapter.super.reloadMessages(showAdditionalInfo);
                    return null;
                }
            }, "", 0, "", "DAO", true));
        }
    }
}
