/*
 * Receives the reply to the token request sent while RegistrationController waits for an SMS code,
 * and drops it: each of the four handlers is empty.
 */
package ru.pelraro.woof.controller.registration;

import ru.pelraro.jproto.wim.callbacks.StartSessionWithTokenCallback;
import ru.pelraro.jproto.wim.dto.response.StartSessionWithTokenResponse;

final class EmptySessionCallback implements StartSessionWithTokenCallback {
    /**
     * Stored by the constructor and not read by any handler here.
     */
    final RegistrationController registrationController;

    EmptySessionCallback(RegistrationController controller) {
        this.registrationController = controller;
    }

    /**
     * No listener is told and no controller state changes, whatever the response holds.
     */
    @Override
    public final void onSuccess(StartSessionWithTokenResponse startSessionWithTokenResponse) {
    }

    @Override
    public final void onTimeout() {
    }

    @Override
    public final void onException() {
    }

    @Override
    public final void onNetworkError() {
    }
}
