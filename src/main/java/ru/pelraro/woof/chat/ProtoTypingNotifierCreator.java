/*
 * Callable that builds a ProtoTypingNotifier for the stored context and runs its afterInject_,
 * returning a notifier whose controller is already initialised.
 */
package ru.pelraro.woof.chat;

import android.content.Context;

import java.util.concurrent.Callable;

public final class ProtoTypingNotifierCreator implements Callable {
    final Context context;

    public ProtoTypingNotifierCreator(Context context) {
        this.context = context;
    }

    @Override
    public final Object call() {
        ProtoTypingNotifier localInstance = ProtoTypingNotifier.create(this.context);
        localInstance.afterInject_();
        return localInstance;
    }
}
