/*
 * Moves the snap area up while the container is swiped away from the snap vertex. The margin is
 * snapMarginTop minus the screen height scaled by the swipe progress, and it never goes below
 * zero.
 */
package ru.pelraro.woof.profile;

import ru.pelraro.woof.lifecycle.Node;
import ru.pelraro.woof.lifecycle.SwipeScreenContainer;

final class SwipeProfileScreenSnapSlideListener implements SwipeScreenContainer.OnSwipeListener {
    final SwipeProfileScreen screen;

    SwipeProfileScreenSnapSlideListener(final SwipeProfileScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void onSwipe(final Node lhs, final Node rhs, final float progress) {
        // With snapMarginTop 200 and height 1000, a progress of 0.1 gives 100, and 0.3 gives -100,
        // which is clamped to 0.
        float n = this.screen.snapMarginTop - this.screen.getHeight() * progress;
        if (lhs == this.screen.snapScreenLifecycle) {
            if (n < 0.0f) {
                n = 0.0f;
            }
            this.screen.backgroundProfileScreen.setSnapMargin((int)n);
        }
    }
}
