package ru.pelraro.debug;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.pelraro.woof.WoofApplication;
import ru.pelraro.woof.settings.Settings;

/** The app start listens for the debug companion's broadcasts; a known name with a value changes that setting. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WoofApplication.class)
public class AppSettingsTest {

    @Test
    public void debugBroadcastSetsTheNamedSetting() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(AppSettings.getInstance().masksEnabled);

        Intent setMasks = new Intent(Settings.actionFor(app.getPackageName()))
                .putExtra("name", Settings.useTestMasks.getPath()).putExtra("value", true);
        // Without the companion's permission the broadcast does not reach the app.
        app.sendBroadcast(setMasks);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppSettings.getInstance().masksEnabled);

        app.sendBroadcast(setMasks, Settings.permissionFor(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(AppSettings.getInstance().masksEnabled);
    }
}
