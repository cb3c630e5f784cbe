package ru.pelraro.woof.screen.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import life.o.MainActivity_;
import ru.pelraro.jproto.wim.Credentials;
import ru.pelraro.woof.WoofApplication;
import ru.pelraro.woof.controller.profile.Profile;
import ru.pelraro.woof.controller.profile.SingletonProfileStore;

/** Job 49: Contact support writes a mail to support with the user's nick, login and the app version (a plain share
 * when no mail app is there). */
@RunWith(RobolectricTestRunner.class)
@Config(application = WoofApplication.class)
public class SettingsScreenTest {

    /** The profile store outlives a test: the next one starts without a profile. */
    @After
    public void dropProfile() {
        SingletonProfileStore.getInstance(RuntimeEnvironment.getApplication()).saveProfile(null);
    }

    @Test
    public void supportMailCarriesNickLoginAndVersionAndNeedsAMailApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Credentials.Builder credentials = Credentials.newBuilder();
        credentials.login = "alice@example";
        credentials.password = "secret";
        Profile.ProfileBuilder profile = Profile.builder();
        profile.nickname = "Alice";
        profile.avatarExpression = "avatar";
        profile.credentials = credentials.build();
        SingletonProfileStore.getInstance(app).saveProfile(profile.build());
        MainActivity_ host = Robolectric.buildActivity(MainActivity_.class).setup().get();
        SettingsScreen screen = SettingsScreen_.build(host);
        assertEquals("O 1.0 (111)", screen.versionView.getText().toString());

        // No app takes mailto: the same text goes out as a plain share.
        screen.contactItem.performClick();
        Intent share = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("O Support", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Nick Alice\r\n"));

        ComponentName mailApp = new ComponentName("mail.app", "mail.app.Compose");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mailApp, filter);
        screen.contactItem.performClick();

        Intent mail = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        String uri = Uri.decode(mail.getDataString());
        assertTrue(uri, uri.startsWith("mailto:support@app.example?subject=O Support&body="));
        assertTrue(uri, uri.contains("Nick Alice\r\n") && uri.contains("Sn alice@example\r\n") && uri.contains("1.0(111)"));
    }
}
