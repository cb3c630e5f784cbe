/*
 * Callable that returns a new AppIntentFactory for the context captured at construction each time
 * call runs.
 */
package ru.pelraro.woof.mute;

import android.content.Context;

import java.util.concurrent.Callable;

public final class AppIntentFactoryCallable implements Callable<AppIntentFactory> {

    final Context context;

    public AppIntentFactoryCallable(Context context_) {
        context = context_;
    }

    @Override
    public final AppIntentFactory call() {
        return AppIntentFactory.create(context);
    }

}
