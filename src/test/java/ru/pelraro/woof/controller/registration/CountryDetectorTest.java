package ru.pelraro.woof.controller.registration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 7: the phone-entry fields come prefilled from the SIM, the calling code of its region and
 * the national part of its number.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CountryDetectorTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

    private CountryDetector detector() {
        CountryDetector detector = new CountryDetector();
        detector.detectionSource = new CountryDetectionSource(context);
        return detector;
    }

    @Test
    public void simRegionAndLineNumberFillTheFields() {
        shadowOf(telephony).setSimCountryIso("ru");
        shadowOf(telephony).setLine1Number("+7 900 123-45-67");
        CountryDetector detector = detector();
        assertEquals("7", detector.getCountryCode());
        assertEquals("9001234567", detector.getPhoneNumber());
    }

    @Test
    public void withoutSimTheNetworkRegionIsUsedAndNoNumberIsGuessed() {
        shadowOf(telephony).setSimCountryIso("");
        shadowOf(telephony).setNetworkCountryIso("de");
        shadowOf(telephony).setLine1Number(null);
        CountryDetector detector = detector();
        assertEquals("49", detector.getCountryCode());
        assertEquals("", detector.getPhoneNumber());
    }
}
