/*
 * Snap page view that can also be passed wherever a LifecycleListener is expected.
 */
package ru.pelraro.woof.screen.snap.viewer;

import android.content.Context;

import ru.pelraro.woof.lifecycle.LifecycleListener;

public class AnimatableSnapPageView extends SnapPageView implements LifecycleListener {
    public AnimatableSnapPageView(Context context) {
        super(context);
    }
}
