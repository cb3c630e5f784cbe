package ru.pelraro.woof.controller.registration;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * The number as the verifier takes it: country code and number digits only.
 */
final class PhoneNumbers {
    private PhoneNumbers() {
    }

    /** "" when the number has no digits. */
    static String normalize(String countryCode, String phone) {
        String number = phone == null ? "" : PhoneNumberUtil.normalizeDigitsOnly(phone);
        if (number.isEmpty()) {
            return "";
        }
        return (countryCode == null ? "" : PhoneNumberUtil.normalizeDigitsOnly(countryCode)) + number;
    }
}
