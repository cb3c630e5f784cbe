/*
 * Exposes construction of a RecentScreenFactory through Callable. call runs create and then
 * afterInject_, in the order that class needs, and returns the result as a raw Object. Each call
 * builds a new instance.
 */
package ru.pelraro.woof.screen.recent;

import android.content.Context;

import java.util.concurrent.Callable;

public final class RecentScreenFactoryCallable implements Callable {
    final Context context;

    public RecentScreenFactoryCallable(Context context) {
        this.context = context;
    }

    @Override
    public final Object call() {
        RecentScreenFactory instance = RecentScreenFactory.create(context);
        instance.afterInject_();
        return instance;
    }
}
