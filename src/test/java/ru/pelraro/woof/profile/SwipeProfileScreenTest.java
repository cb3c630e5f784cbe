package ru.pelraro.woof.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import life.o.MainActivity_;
import life.o.R;
import ru.pelraro.jproto.wim.Credentials;
import ru.pelraro.woof.WoofApplication;
import ru.pelraro.woof.controller.contacts.ContactItem;
import ru.pelraro.woof.controller.profile.Profile;
import ru.pelraro.woof.controller.profile.SingletonProfileStore;
import ru.pelraro.woof.controller.storage.SynchronizedDaoManager;
import ru.pelraro.woof.dao.IgnoredContact;

/** Job 42: Block in someone's profile menu queues the ignore for the server, and the menu then offers Unblock. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WoofApplication.class)
public class SwipeProfileScreenTest {

    /** The profile store outlives a test: the next one starts without a profile. */
    @After
    public void dropProfile() {
        SingletonProfileStore.getInstance(RuntimeEnvironment.getApplication()).saveProfile(null);
    }

    @Test
    public void blockQueuesTheIgnoreAndTheMenuThenOffersUnblock() throws Exception {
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
        host.removeContact(ContactItem.fromScreenNameAndName("bob@example", "Bob"));
        shadowOf(Looper.getMainLooper()).idle();
        View root = host.getWindow().getDecorView();

        root.findViewById(R.id.profile_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        item(root, app.getString(R.string.block)).performClick();
        final SynchronizedDaoManager dao = SynchronizedDaoManager.getInstance(app);
        ExecutorService reader = Executors.newSingleThreadExecutor();
        List<IgnoredContact> queued = new ArrayList<>();
        for (int i = 0; i < 50 && queued.isEmpty(); i++) {
            Thread.sleep(20);
            queued = reader.submit(() -> dao.getIgnoredContactDao().query("")).get();
        }
        assertEquals(1, queued.size());
        assertEquals("bob@example", queued.get(0).contactSn);

        shadowOf(Looper.getMainLooper()).idle();
        root.findViewById(R.id.profile_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(item(root, app.getString(R.string.unblock)).isShown());
    }

    private static View item(View view, String text) {
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View clickable = view;
            while (!clickable.hasOnClickListeners() && clickable.getParent() instanceof View) {
                clickable = (View) clickable.getParent();
            }
            return clickable;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = item(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
