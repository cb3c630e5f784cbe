package ru.pelraro.woof.search;

import android.content.Context;

import java.util.concurrent.Callable;

/**
 * Builds the search controller and finishes its injection, for callers off the injection thread.
 */
public final class SearchControllerFactory_CallableImpl implements Callable<SearchControllerFactory> {
    private final Context context;

    public SearchControllerFactory_CallableImpl(Context context) {
        this.context = context;
    }

    @Override
    public SearchControllerFactory call() {
        final SearchControllerFactory factory = SearchControllerFactory.createInstance(context);
        factory.afterInject_();
        return factory;
    }
}
