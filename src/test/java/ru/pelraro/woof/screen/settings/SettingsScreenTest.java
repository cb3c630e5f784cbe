package ru.pelraro.woof.screen.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import life.o.MainActivity_;
import life.o.R;
import ru.pelraro.woof.chat.ServerSession;

/**
 * The profile's settings button opens the settings, whose Contact support writes a mail to support with the
 * user's nick, login and the app version (a plain share when no mail app is there).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    @Test
    public void supportMailCarriesNickLoginAndVersionAndNeedsAMailApp() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            session.app("me");
            MainActivity_ host = session.host();
            host.findViewById(R.id.profile_screen_settings).performClick();
            assertTrue(ServerSession.waitFor(() -> ServerSession.find(host.getWindow().getDecorView(), SettingsScreen.class) != null));
            SettingsScreen screen = ServerSession.find(host.getWindow().getDecorView(), SettingsScreen.class);
            assertEquals("O 1.0 (111)", screen.versionView.getText().toString());

            // No app takes mailto: the same text goes out as a plain share.
            screen.contactItem.performClick();
            Intent share = shadowOf(host).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals("O Support", share.getStringExtra(Intent.EXTRA_SUBJECT));
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Nick me\r\n"));

            ComponentName mailApp = new ComponentName("mail.app", "mail.app.Compose");
            IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataScheme("mailto");
            shadowOf(host.getPackageManager()).addActivityIfNotPresent(mailApp);
            shadowOf(host.getPackageManager()).addIntentFilterForActivity(mailApp, filter);
            screen.contactItem.performClick();

            Intent mail = shadowOf(host).getNextStartedActivity();
            assertEquals(Intent.ACTION_SENDTO, mail.getAction());
            String uri = Uri.decode(mail.getDataString());
            assertTrue(uri, uri.startsWith("mailto:support@app.example?subject=O Support&body="));
            assertTrue(uri, uri.contains("Nick me\r\n") && uri.contains("Sn me\r\n") && uri.contains("1.0(111)"));
        } finally {
            session.stop();
        }
    }
}
