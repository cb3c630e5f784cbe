/*
 * Defers building a media binder: call() runs create and then afterInject_ in the order they
 * require, and returns the finished binder to whoever executes the Callable.
 */
package ru.pelraro.woof.chat.memechat;

import android.content.Context;

import java.util.concurrent.Callable;

final class InjectedMessageMediaBinderCallable implements Callable<InjectedMessageMediaBinder> {
    final Context context;

    InjectedMessageMediaBinderCallable(Context context) {
        this.context = context;
    }

    @Override
    public InjectedMessageMediaBinder call() {
        InjectedMessageMediaBinder instance_ = InjectedMessageMediaBinder.create(context);
        instance_.afterInject_();
        return instance_;
    }
}
