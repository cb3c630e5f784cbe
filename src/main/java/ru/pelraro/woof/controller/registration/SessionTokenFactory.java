/*
 * Starts the login-session exchange for a verified number. It passes the captured login, the
 * verification state's e and the controller's current verification id to the proto client, along
 * with the caller's callback. The verification id is read when start runs, not when the factory is
 * built.
 */
package ru.pelraro.woof.controller.registration;

import java.util.concurrent.Future;

import ru.pelraro.jproto.wim.callbacks.StartSessionWithTokenCallback;

final class SessionTokenFactory implements SessionStarter.RequestFactory {
    final String login;
    final RegistrationController registrationController;
    final ru.pelraro.libverify.api.b_2.r verificationState;

    SessionTokenFactory(RegistrationController controller, String login, ru.pelraro.libverify.api.b_2.r state) {
        this.registrationController = controller;
        this.login = login;
        this.verificationState = state;
    }

    @Override
    public final Future start(Object target) {
        // The target must be a StartSessionWithTokenCallback; handleSessionState passes the
        // holder's target.
        StartSessionWithTokenCallback callback = (StartSessionWithTokenCallback) target;
        return registrationController.protoClient.startSessionWithToken(this.login, this.verificationState.e, registrationController.state.verificationId, callback);
    }
}
