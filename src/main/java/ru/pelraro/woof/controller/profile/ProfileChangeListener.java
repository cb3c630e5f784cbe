/*
 * Calls startTelepush on each profile change, including a change to null, which startTelepush then
 * cancels as a missing profile.
 */
package ru.pelraro.woof.controller.profile;

public final class ProfileChangeListener implements ProfileStore.ProfileListener {
    final TelepushStarter starter;

    public ProfileChangeListener(TelepushStarter starter) {
        this.starter = starter;
    }

    @Override
    public final void onProfileChanged(Profile profile) {
        starter.startTelepush();
    }
}
