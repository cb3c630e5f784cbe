/*
 * A listener type that joins auth-flow and registration callbacks and adds verification error
 * reports.
 */
package ru.pelraro.woof.controller.registration;

public interface RegistrationEventListener extends AuthFlowListener, RegistrationListener {
    void onVerificationError(ru.pelraro.libverify.api.b_2.c errorCode);
}
