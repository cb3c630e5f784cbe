/*
 * Lets a screen be built as a Callable: call() creates it and runs afterInject_ in the required
 * order.
 */
package ru.pelraro.woof.screen.invite;

import android.content.Context;

import java.util.concurrent.Callable;

public final class InjectedInviteScreenCallable implements Callable {
    final Context context;

    public InjectedInviteScreenCallable(Context context1) {
        this.context = context1;
    }

    @Override
    public final Object call() {
        InjectedInviteScreen instance = InjectedInviteScreen.create(context);
        instance.afterInject_();
        return instance;
    }
}
