package ru.pelraro.woof.controller.cache.registration;

import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

/**
 * The phone number of a registration as the user reads it: the calling code and the national
 * number in the international format, e.g. "7" and "9161234567" give "+7 916 123-45-67".
 */
public final class PhoneFormatter {

    private PhoneFormatter() {
    }

    /**
     * A number that does not parse is shown as typed after its calling code.
     */
    public static String format(String countryCode, String phone) {
        String code = countryCode == null ? "" : PhoneNumberUtil.normalizeDigitsOnly(countryCode);
        String national = phone == null ? "" : phone.trim();
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            Phonenumber.PhoneNumber number = util.parse("+" + code + PhoneNumberUtil.normalizeDigitsOnly(national), null);
            return util.format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        } catch (NumberParseException e) {
            return TextUtils.isEmpty(code) ? national : "+" + code + " " + national;
        }
    }
}
