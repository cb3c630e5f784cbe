/*
 * Adjusts the profile layout to the number of snaps that SnapPager reports. With no snaps, the
 * background shows the contact's avatar as the snap, the mini profile's content is pushed down by
 * contentPadding and its own avatar is hidden. With any snaps, the background avatar is hidden and
 * container dragging is switched to NONE.
 */
package ru.pelraro.woof.profile;

import ru.pelraro.woof.lifecycle.NestedScrollLifecycleContainer;
import ru.pelraro.woof.util.ViewUtils;

final class SwipeProfileScreenSnapCountListener implements SnapPager.CountListener {
    final SwipeProfileScreen screen;

    SwipeProfileScreenSnapCountListener(final SwipeProfileScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void onCountChanged(final int size) {
        // Zero snaps returns early, so the drag mode is left unchanged in that case.
        if (size == 0) {
            this.screen.backgroundProfileScreen.setAvatarToSnap(this.screen.contact);
            final MiniProfileScreen miniProfile = this.screen.miniProfileScreen;
            miniProfile.contentContainer.setPadding(0, miniProfile.contentPadding, 0, 0);
            ViewUtils.setVisible(miniProfile.avatarView, false);
            return;
        }
        ViewUtils.setVisible(this.screen.backgroundProfileScreen.avatarView, false);
        this.screen.contentContainer.dragState = NestedScrollLifecycleContainer.DragMode.NONE;
    }
}
