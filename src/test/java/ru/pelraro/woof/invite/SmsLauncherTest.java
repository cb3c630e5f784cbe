package ru.pelraro.woof.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import life.o.R;

/**
 * An invite opens the SMS app on sms:<number> with the invite text; without an SMS app a
 * toast asks to install one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmsLauncherTest {
    @Test
    public void opensTheSmsAppWithTheInviteTextOrAsksForOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SmsLauncher launcher = SmsLauncherFactory.getInstance(activity);

        launcher.sendSms("+79001234567");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.install_sms_app), ShadowToast.getTextOfLatestToast());

        ResolveInfo smsApp = new ResolveInfo();
        smsApp.activityInfo = new ActivityInfo();
        smsApp.activityInfo.packageName = "sms.app";
        smsApp.activityInfo.name = "sms.app.Compose";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.fromParts("sms", "+79001234567", null)), smsApp);
        launcher.sendSms("+79001234567");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, started.getAction());
        assertEquals("sms:%2B79001234567", started.getData().toString());
        assertEquals(activity.getString(R.string.sms_invite_text), started.getStringExtra("sms_body"));
    }
}
