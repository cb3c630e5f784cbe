/*
 * Creates the adapter on demand and runs afterInject_ right after getInstance, the order the
 * adapter needs, then returns the ready adapter.
 */
package ru.pelraro.woof.editor.badges;

import android.content.Context;

import java.util.concurrent.Callable;

public final class InjectedBadgesPagerAdapterCallable implements Callable {
    final Context context;

    public InjectedBadgesPagerAdapterCallable(Context context) {
        this.context = context;
    }

    @Override
    public final Object call() {
        InjectedBadgesPagerAdapter adapter = InjectedBadgesPagerAdapter.getInstance(context);
        adapter.afterInject_();
        return adapter;
    }
}
