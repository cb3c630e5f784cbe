/*
 * Adds fullscreen tracking to the base viewer: the screen reports fullscreen only while the
 * swipe-to-close container is at rest (swipe value 0). It notifies FullscreenAware listeners when
 * that changes. configureContainer is final and calls super first, so the close and fling
 * listeners are kept.
 */
package ru.pelraro.woof.screen.snap.viewer;

import android.content.Context;

import ru.pelraro.woof.lifecycle.FullscreenAware;
import ru.pelraro.woof.lifecycle.SwipePosition;
import ru.pelraro.woof.lifecycle.SwipeScreenContainer;

/**
 * Allows to track host-to-screen container swipes
 */
public abstract class FullscreenSnapViewer extends BaseSnapViewerScreen implements FullscreenAware {

    public FullscreenSnapViewer(Context context) {
        super(context);
    }

    private boolean atRest = true;

    @Override
    protected final void configureContainer(SwipeScreenContainer container) {
        super.configureContainer(container);
        container.setOnSwipeListener(new SwipeScreenContainer.OnSwipeListener() {
            // Captured when the listener is created and updated on each change, so only
            // transitions notify: the values 0, 0.3, 0.6, 0 notify twice, at 0.3 and at the final
            // 0.
            boolean wasAtRest = atRest;

            @Override
            public final void onSwipe(SwipePosition from, SwipePosition to, float value) {
                atRest = value == 0;
                if (atRest != wasAtRest) {
                    notifyFullscreenChanged();
                    wasAtRest = atRest;
                }
            }
        });
    }

    @Override
    public final boolean isFullscreen() {
        return atRest;
    }
}
