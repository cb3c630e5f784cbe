/*
 * Wraps SnapItemPagerImpl.create in a Callable so a SnapItemPager can be built later from the
 * stored Context.
 */
package ru.pelraro.woof.screen.snap.viewer;

import android.content.Context;

import java.util.concurrent.Callable;

final class SnapItemPagerCallable
    implements Callable<SnapItemPager> {

    final Context context;

    SnapItemPagerCallable(final Context context) {
        this.context = context;
    }

    public final SnapItemPager call() {
        return SnapItemPagerImpl.create(context);
    }

}
