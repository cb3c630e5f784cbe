package ru.pelraro.woof.profile;

import android.view.View;

import life.o.ContainerHost;

final class ProfileScreenClickListener implements View.OnClickListener {
    private final ProfileScreen profileScreen;

    ProfileScreenClickListener(ProfileScreen profileScreen) {
        this.profileScreen = profileScreen;
    }

    @Override
    public final void onClick(View v) {
        // A pushed profile is popped first; the main profile is not on the stack and stays.
        if (!this.profileScreen.mainProfile) {
            this.profileScreen.host.popScreen();
        }
        ContainerHost host = this.profileScreen.host;
        // Re-enables state handling, shows the main screen, and moves the swipe container to its
        // main position.
        host.stateController.setEnabled(true);
        host.present(host.mainScreen);
        host.swipeContainer.setCurrentVertex(host.mainVertex);
    }
}
