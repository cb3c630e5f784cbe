/*
 * Click handler that sends the user from a profile back to the camera. Unless the profile is the
 * main one, the profile container is first removed from the host so it does not remain behind.
 */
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
        if (!this.profileScreen.mainProfile) {
            this.profileScreen.host.removeLifecycleContainer(this.profileScreen);
        }
        ContainerHost host = this.profileScreen.host;
        // Swipes back to the camera, the main position of the screen graph.
        host.openCamera();
    }
}
