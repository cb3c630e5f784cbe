package ru.pelraro.woof.controller.registration;

/**
 * The steps of one phone-number registration as the controller reports them.
 */
public interface RegistrationListener {
    /** The listener was subscribed; the flow starts from phone entry unless a session is resumed. */
    void onSubscribed();

    /** The number went to the verifier (or a session on it was picked up again). */
    void onPhoneVerificationStarted();

    /** The number was refused before or by the verifier. */
    void onPhoneNumberError(String countryCode, String phone, ru.pelraro.libverify.api.b_2.c error);

    /** The verifier's session moved on, e.g. to waiting for the SMS code. */
    void onVerificationStateChanged(ru.pelraro.libverify.api.b_2.r verificationState);

    /** A code was typed or read from the SMS. */
    void onSmsCode(String code);

    void onCallRequested();

    /** The verification, or the login with its token, failed; the session was dropped. */
    void onVerificationFailed(ru.pelraro.libverify.api.b_2.c error);
}
