/*
 * Handles the reply to the session-with-token request started from a final verification state. On
 * success it closes the verification session and clears stored registration state. It then saves a
 * profile built from the response, with credentials, and tells the navigator registration is
 * complete. Exceptions and timeouts clear the session and report GENERAL_ERROR. Network errors
 * keep the session and report NETWORK_ERROR.
 */
package ru.pelraro.woof.controller.registration;

import android.text.TextUtils;

import ru.pelraro.jproto.wim.Credentials;
import ru.pelraro.jproto.wim.callbacks.StartSessionWithTokenCallback;
import ru.pelraro.jproto.wim.dto.response.StartSessionWithTokenResponse;
import ru.pelraro.woof.controller.profile.Profile;

final class StartSessionCallback implements StartSessionWithTokenCallback {
    final RegistrationController registrationController;

    StartSessionCallback(RegistrationController controller) {
        this.registrationController = controller;
    }

    @Override
    public final void onSuccess(StartSessionWithTokenResponse response) {
        // Cancels the guard first, so the controller no longer sees a session-start request as
        // running.
        this.registrationController.sessionGuard.cancel();
        RegistrationController controller = this.registrationController;
        if (!TextUtils.isEmpty(controller.state.verificationId)) {
            // The verifier gets the id before clearSession erases it.
            controller.verificationManager.ensureVerifier().eY(controller.state.verificationId);
        }
        controller.clearSession();
        Profile.ProfileBuilder profileBuilder = Profile.builder();
        profileBuilder.nickname = response.friendly;
        profileBuilder.avatarExpression = response.largeIconId;
        profileBuilder.attachedPhoneNumber = response.attachedPhoneNumber;
        Credentials.Builder credentialsBuilder = Credentials.newBuilder();
        // The offset is server seconds minus local seconds. For example, ts 1000 with a local
        // clock of 990500 ms gives 1000 - 990 = +10.
        credentialsBuilder.hostTimeOffset = response.ts - System.currentTimeMillis() / 1000L;
        credentialsBuilder.login = response.loginData.loginId;
        credentialsBuilder.sessionKey = response.loginData.sessionKey;
        credentialsBuilder.token = response.loginData.token;
        profileBuilder.credentials = credentialsBuilder.build();
        Profile profile = profileBuilder.build();
        controller.profileManager.saveProfile(profile);
        controller.navigator.onRegistrationCompleted();
    }

    @Override
    public final void onException() {
        this.registrationController.sessionGuard.cancel();
        this.registrationController.clearSession();
        this.registrationController.mainListeners.getProxy().onVerificationFailed(ru.pelraro.libverify.api.b_2.c.GENERAL_ERROR);
    }

    @Override
    public final void onNetworkError() {
        // Unlike onException, this does not clear the session, so the stored id stays for a retry.
        this.registrationController.sessionGuard.cancel();
        this.registrationController.mainListeners.getProxy().onVerificationFailed(ru.pelraro.libverify.api.b_2.c.NETWORK_ERROR);
    }

    @Override
    public final void onTimeout() {
        this.onException();
    }
}
