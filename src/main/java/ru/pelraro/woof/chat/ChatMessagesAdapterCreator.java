/*
 * Callable that builds a ThreadedChatMessagesAdapter for the stored context and runs its
 * afterInject_ before returning it, so the caller gets an adapter whose DAOs are already
 * initialised.
 */
package ru.pelraro.woof.chat;

import android.content.Context;

import java.util.concurrent.Callable;

final class ChatMessagesAdapterCreator implements Callable {
    final Context context;

    ChatMessagesAdapterCreator(Context context) {
        this.context = context;
    }

    @Override
    public final Object call() {
        ThreadedChatMessagesAdapter localInstance = ThreadedChatMessagesAdapter.create(this.context);
        localInstance.afterInject_();
        return localInstance;
    }
}
