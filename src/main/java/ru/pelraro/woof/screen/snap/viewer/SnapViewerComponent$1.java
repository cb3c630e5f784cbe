/*
 * Callable that builds a SnapViewerComponent for the stored context and runs afterInject_ before
 * returning it, so the caller gets a component whose image loader and video player are already set
 * up.
 */
package ru.pelraro.woof.screen.snap.viewer;

import android.content.Context;

import java.util.concurrent.Callable;

final class SnapViewerComponent$1 implements Callable {
    final Context context;

    SnapViewerComponent$1(final Context context) {
        this.context = context;
    }

    @Override
    public final Object call() {
        // create only builds the loader and player; afterInject_ has to run next, before the
        // component is handed out.
        SnapViewerComponent component = SnapViewerComponent.create(this.context);
        component.afterInject_();
        return component;
    }
}
