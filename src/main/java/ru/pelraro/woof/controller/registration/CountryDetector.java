package ru.pelraro.woof.controller.registration;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

/**
 * Guesses the phone-entry fields from the SIM: the country calling code of its region and the
 * national part of its line number.
 */
public class CountryDetector {
    public CountryDetectionSource detectionSource;

    /** The calling code without "+", e.g. "7" for RU; "" when the region is unknown. */
    public String getCountryCode() {
        int code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(detectionSource.getRegion());
        return code == 0 ? "" : String.valueOf(code);
    }

    /** The SIM's number without its country code; "" when the SIM does not tell it. */
    public String getPhoneNumber() {
        String line = detectionSource.getLineNumber();
        if (line == null || line.isEmpty()) {
            return "";
        }
        try {
            Phonenumber.PhoneNumber number = PhoneNumberUtil.getInstance().parse(line, detectionSource.getRegion());
            return PhoneNumberUtil.getInstance().getNationalSignificantNumber(number);
        } catch (NumberParseException e) {
            return PhoneNumberUtil.normalizeDigitsOnly(line);
        }
    }
}
