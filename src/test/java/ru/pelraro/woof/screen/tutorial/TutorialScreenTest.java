package ru.pelraro.woof.screen.tutorial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import life.o.MainActivity_;
import ru.pelraro.jproto.wim.Credentials;
import ru.pelraro.woof.controller.profile.Profile;
import ru.pelraro.woof.controller.profile.SingletonProfileStore;
import ru.pelraro.woof.controller.recents.RecentsDao;
import ru.pelraro.woof.controller.storage.SynchronizedDaoManager;
import ru.pelraro.woof.dao.Recent;

/** Job 21: while the bot chat is the first recent and no tutorial step is done, the recents open the tutorial. */
@RunWith(RobolectricTestRunner.class)
public class TutorialScreenTest {

    /** The profile store outlives a test: the next one starts without a profile. */
    @After
    public void dropProfile() {
        SingletonProfileStore.getInstance(RuntimeEnvironment.getApplication()).saveProfile(null);
    }

    @Test
    public void botChatFirstOpensTheTutorial() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        Credentials.Builder credentials = Credentials.newBuilder();
        credentials.login = "alice@example";
        credentials.password = "secret";
        Profile.ProfileBuilder profile = Profile.builder();
        profile.nickname = "Alice";
        profile.avatarExpression = "avatar";
        profile.credentials = credentials.build();
        SingletonProfileStore.getInstance(app).saveProfile(profile.build());
        Executors.newSingleThreadExecutor().submit(() -> {
            Recent bot = new Recent("1999300086");
            bot.name = "Bot";
            bot.updateTimestamp = Long.MAX_VALUE;
            SynchronizedDaoManager.getInstance(app).getRecentDao().insert(bot);
        }).get();
        // The recents are read from the database as at a process start (the store outlives a test).
        RecentsDao.getInstance(app).stop();

        MainActivity_ host = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // The app opens on the camera; the recents check when they are shown.
        TutorialScreenBase state = TutorialScreenInjector.getInstance(host);
        // The injector outlives a test: an earlier one may have shown the tutorial already.
        state.shown = false;
        state.canShow = true;
        RecentsDao.getInstance(app).notifyLoaded();
        for (int i = 0; i < 50 && state.getFirstRecent() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        host.showRecents();
        View tutorial = null;
        for (int i = 0; i < 50 && tutorial == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            tutorial = find(host.getWindow().getDecorView());
        }
        assertEquals(TutorialScreen_.class, tutorial == null ? null : tutorial.getClass());
    }

    private static View find(View view) {
        if (view instanceof TutorialScreen) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
