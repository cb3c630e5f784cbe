/*
 * Wraps ChatComponents.create and afterInject_ in a raw Callable, so each call returns a new,
 * set-up ChatComponents as an Object that the caller must cast.
 */
package ru.pelraro.woof.chat.page;

import android.content.Context;

import java.util.concurrent.Callable;

public final class ChatComponentsCallable implements Callable {
    final Context context;

    public ChatComponentsCallable(Context context) {
        this.context = context;
    }

    @Override
    public final Object call() {
        ChatComponents chatComponents = ChatComponents.create(this.context);
        chatComponents.afterInject_();
        return chatComponents;
    }
}
