package ru.pelraro.woof.chat.memechat;

import android.content.Context;

import java.util.concurrent.Callable;

/**
 * Builds the chat's list source on the injection (UI) thread for a caller on another thread.
 */
final class MainThreadMemeChatAdapterCallable implements Callable<MemeChatAdapter> {
    final Context context;

    MainThreadMemeChatAdapterCallable(Context context) {
        this.context = context;
    }

    @Override
    public final MemeChatAdapter call() {
        return MainThreadMemeChatAdapter.create(context);
    }
}
