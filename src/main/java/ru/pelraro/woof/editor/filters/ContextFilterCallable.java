/*
 * Defers building a ContextFilterAdapter until call() runs, and each call returns a new adapter
 * for the held Context.
 */
package ru.pelraro.woof.editor.filters;

import android.content.Context;

import java.util.concurrent.Callable;

public final class ContextFilterCallable implements Callable {
    final Context context;

    public ContextFilterCallable(Context context) {
        this.context = context;
    }

    @Override
    public Object call() {
        return ContextFilterAdapter.create(context);
    }
}
