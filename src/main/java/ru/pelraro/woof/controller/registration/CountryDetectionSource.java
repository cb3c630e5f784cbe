package ru.pelraro.woof.controller.registration;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * What the device tells about its phone: the SIM's region (else the network's, else the locale's)
 * and the line number, which needs READ_PHONE_STATE.
 */
public class CountryDetectionSource {
    public boolean waitingForAfterInject_ = true;
    final Context context;

    public CountryDetectionSource(Context context) {
        this.context = context;
    }

    /** Upper-case ISO region, e.g. "RU". */
    public String getRegion() {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String region = telephony == null ? null : telephony.getSimCountryIso();
        if (TextUtils.isEmpty(region) && telephony != null) {
            region = telephony.getNetworkCountryIso();
        }
        if (TextUtils.isEmpty(region)) {
            region = Locale.getDefault().getCountry();
        }
        return region.toUpperCase(Locale.US);
    }

    public String getLineNumber() {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return telephony == null ? null : telephony.getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }
}
