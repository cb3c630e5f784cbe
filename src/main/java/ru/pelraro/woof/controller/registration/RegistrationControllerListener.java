/*
 * An auth-flow listener that acts only on logout, where it clears the controller's session and
 * stored session keys; the three login callbacks do nothing.
 */
package ru.pelraro.woof.controller.registration;

final class RegistrationControllerListener implements AuthFlowListener {
    final RegistrationController registrationController;

    RegistrationControllerListener(RegistrationController page) {
        registrationController = page;
    }

    @Override
    public final void onLoginStarted() {
    }

    @Override
    public final void onLoginCompleted() {
    }

    @Override
    public final void onLoginCancelled() {
    }

    @Override
    public final void onLogout() {
        // clearSession keeps phone and country in preferences.
        this.registrationController.clearSession();
    }
}
