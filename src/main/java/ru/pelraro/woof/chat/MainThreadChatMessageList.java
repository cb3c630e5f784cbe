/*
 * Splits ChatMessageList's work across threads. refresh reads the cache either inline or through a
 * Callable tagged "DAO", and appendMessages always posts the merge to the main looper. create
 * wires the recents controller and an AsyncChatDao cache from the context, and afterInject_
 * finishes both.
 */
package ru.pelraro.woof.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.Callable;

import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.controller.recents.RecentsDao;

public final class MainThreadChatMessageList extends ChatMessageList {
    /**
     * Bound to the main looper, so every list merge and notifyDataSetChanged call runs on the main
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context_;

    private MainThreadChatMessageList(Context context) {
        org.androidannotations.api.a_2.Az();
        context_ = context;
    }

    public static MainThreadChatMessageList create(Context context) {
        MainThreadChatMessageList instance = new MainThreadChatMessageList(context);
        instance.recentsController = RecentsDao.getInstance(instance.context_);
        instance.chatManager = AsyncChatDao.createInstance(instance.context_);
        return instance;
    }

    public final void afterInject_() {
        ((RecentsDao) recentsController).afterInject_();
        ((AsyncChatDao) chatManager).afterInject_();
    }

    @Override
    public final void appendMessages(final List<ChatMessage> list, final boolean reloadOnEmpty) {
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                MainThreadChatMessageList.super.appendMessages(list, reloadOnEmpty);
            }
        });
    }

    @Override
    public final void refresh(final boolean reloadOnEmpty) {
        // Runs inline when the "DAO" check passes. Otherwise the superclass refresh is wrapped in
        // a Callable keyed "DAO".
        if (org.androidannotations.api.a_2.ai("", "DAO")) {
            super.refresh(reloadOnEmpty);
            return;
        }
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Object>() {
            @Override
            public final Object call() {
                MainThreadChatMessageList.super.refresh(reloadOnEmpty);
                return null;
            }
        }, "", 0, "", "DAO", true));
    }
}
