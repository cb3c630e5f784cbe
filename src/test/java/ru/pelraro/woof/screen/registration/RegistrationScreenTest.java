package ru.pelraro.woof.screen.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import life.o.MainActivity_;
import life.o.R;
import ru.pelraro.woof.controller.profile.SingletonProfileStore;

/**
 * Jobs 6 and 7: without a profile the app opens the intro, which links the privacy policy; Next leads to phone entry,
 * where Done without a number shows the wrong-number dialog instead of starting a verification.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationScreenTest {

    @Test
    public void introLinksPolicyAndNextLeadsToPhoneEntryWhichRejectsAnEmptyNumber() {
        SingletonProfileStore.getInstance(RuntimeEnvironment.getApplication()).saveProfile(null);
        MainActivity_ host = Robolectric.buildActivity(MainActivity_.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = host.getWindow().getDecorView();

        TextView policy = root.findViewById(R.id.privacy_policy);
        URLSpan[] links = ((Spanned) policy.getText()).getSpans(0, policy.length(), URLSpan.class);
        assertEquals("https://app.example/legal/privacypolicy", links[0].getURL());

        root.findViewById(R.id.registration_start_view_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View done = root.findViewById(R.id.done);
        assertTrue(done.isShown());

        done.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(host.getString(R.string.reg_phone_number_wrong_phone_code_error),
                shadowOf(dialog).getMessage().toString());
    }
}
