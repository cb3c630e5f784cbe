package ru.pelraro.woof.controller.registration;

/**
 * Mutable holder of one registration attempt: phone, country code, SMS code, verification id and
 * result, and request time. copy makes a shallow clone, so the verification result object is
 * shared. It wraps CloneNotSupportedException, which cannot occur because the class implements
 * Cloneable.
 */
public final class RegistrationData implements Cloneable {
    public long requestTime;
    public ru.pelraro.libverify.api.b_2.r verificationResult;
    String verificationId;
    public String phone;
    public String countryCode;
    public String smsCode;

    @Override
    public final Object clone() {
        return copy();
    }

    public final RegistrationData copy() {
        try {
            return (RegistrationData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
