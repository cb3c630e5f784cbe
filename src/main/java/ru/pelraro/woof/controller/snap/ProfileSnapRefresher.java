/*
 * Asks the checker's protoController to load the snap home again each time the profile store
 * reports a non-null profile, so snap data follows a profile load or change. A null profile does
 * nothing.
 */
package ru.pelraro.woof.controller.snap;

import ru.pelraro.woof.controller.profile.Profile;
import ru.pelraro.woof.controller.profile.ProfileStore;

final class ProfileSnapRefresher implements ProfileStore.ProfileListener {
    final SnapAccessChecker snapAccessChecker;

    ProfileSnapRefresher(SnapAccessChecker snapAccessChecker) {
        this.snapAccessChecker = snapAccessChecker;
    }

    @Override
    public final void onProfileChanged(Profile profile) {
        if (profile != null) {
            this.snapAccessChecker.protoController.requestSnapHome();
        }
    }
}
