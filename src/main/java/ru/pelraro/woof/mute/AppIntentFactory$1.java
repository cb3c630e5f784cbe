package ru.pelraro.woof.mute;

import android.content.Context;

import java.util.concurrent.Callable;

/**
 * Deferred creation. Each call builds a fresh AppIntentFactory from the captured context.
 */
public final class AppIntentFactory$1 implements Callable<AppIntentFactory> {

    final Context context;

    public AppIntentFactory$1(Context context_) {
        context = context_;
    }

    @Override
    public final AppIntentFactory call() {
        return AppIntentFactory.create(context);
    }

}
