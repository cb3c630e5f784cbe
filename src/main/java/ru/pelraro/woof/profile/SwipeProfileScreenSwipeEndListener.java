/*
 * Acts at the end of a swipe in the profile container, depending on the screen's mode. SNAP_VIEW
 * detaches this listener, moves the container to the snap vertex and opens a snap viewer for the
 * contact, wrapped in a container that closes on a bottom-edge swipe. CLOSE removes the profile
 * screen from its host, and any other mode does nothing.
 */
package ru.pelraro.woof.profile;

import life.o.ContainerHost;
import life.o.SwipeCloseListener;

import ru.pelraro.woof.lifecycle.Edge;
import ru.pelraro.woof.lifecycle.SwipeScreenContainer;
import ru.pelraro.woof.lifecycle.SwipeToCloseScreenContainer;

final class SwipeProfileScreenSwipeEndListener implements SwipeScreenContainer.SwipeEndListener {
    final SwipeProfileScreen screen;

    SwipeProfileScreenSwipeEndListener(final SwipeProfileScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void onSwipeEnd() {
        switch (this.screen.mode) {
            case SwipeProfileScreen.ViewMode.SNAP_VIEW:
                // With the listener cleared first, later swipe ends are ignored until onResume
                // installs it again.
                this.screen.contentContainer.setOnSwipeEndListener(null);
                this.screen.contentContainer.swipeToVertex(this.screen.snapScreenLifecycle);
                // The viewer is set up with the contact's key, and is then added to the host
                // inside a swipe-to-close container whose SwipeCloseListener closes it.
                final UserSnapViewScreen screen = UserSnapViewScreen_.create(this.screen.getContext());
                screen.setViewParams(this.screen.contact.getKey());
                final ContainerHost activity = this.screen.activity;
                final SwipeToCloseScreenContainer container = SwipeToCloseScreenContainer.create(screen, Edge.BOTTOM);
                container.setOnSwipeEndListener(new SwipeCloseListener(activity, container));
                activity.addScreen(container, false);
                break;
            case SwipeProfileScreen.ViewMode.CLOSE:
                this.screen.activity.removeLifecycleContainer(this.screen);
                break;
        }
    }
}
