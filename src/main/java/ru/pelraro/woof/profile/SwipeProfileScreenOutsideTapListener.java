/*
 * Closes the profile menu when a single tap lands outside the screen's anchor view. It compares
 * raw screen coordinates with the anchor's on-screen bounds, and ignores every tap while no anchor
 * is set.
 */
package ru.pelraro.woof.profile;

import android.view.MotionEvent;

import ru.pelraro.woof.lifecycle.SwipeScreenContainer;

final class SwipeProfileScreenOutsideTapListener implements SwipeScreenContainer.OnSingleTapListener {
    final SwipeProfileScreen screen;

    SwipeProfileScreenOutsideTapListener(final SwipeProfileScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void onSingleTap(final MotionEvent motionEvent) {
        if (this.screen.anchorView != null) {
            final int[] location = new int[2];
            this.screen.anchorView.getLocationOnScreen(location);
            final int left = location[0];
            final int top = location[1];
            // Bounds are strict. With the anchor at left 100 and width 50, rawX 120 is inside, but
            // 100 and 150 count as outside and close the menu.
            final boolean inside = motionEvent.getRawX() > left && motionEvent.getRawX() < left + this.screen.anchorView.getWidth() && motionEvent.getRawY() > top && motionEvent.getRawY() < top + this.screen.anchorView.getHeight();
            if (!inside) {
                this.screen.closeMenu();
            }
        }
    }
}
