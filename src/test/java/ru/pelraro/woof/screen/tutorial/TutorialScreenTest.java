package ru.pelraro.woof.screen.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import life.o.MainActivity_;
import life.o.R;
import ru.pelraro.woof.chat.ServerSession;
import ru.pelraro.woof.controller.recents.RecentItemView;

/**
 * From the app's start: with the bot's chat first in the recents, the tutorial opens over them; a finger held
 * on the bot's cell and lifted runs the practice (nothing is sent) and marks the practice steps done.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialScreenTest {

    @Test
    public void holdOnTheBotsCellRunsThePractice() throws Exception {
        ServerSession session = ServerSession.start();
        // The tutorial's holder outlives a test (the first run's preferences, the flags a launch or a tap left): as at a fresh install.
        TutorialScreenBase tutorial = TutorialScreenInjector.getInstance(RuntimeEnvironment.getApplication());
        TutorialPreferences steps = tutorial.tutorialPreferences;
        steps.clear();
        tutorial.shown = false;
        tutorial.canShow = true;
        try {
            MainActivity_ host = session.recents("1999300086");
            assertTrue(ServerSession.until(() -> ServerSession.find(host.getWindow().getDecorView(), TutorialScreen.class) != null));
            ServerSession.hold(host, ServerSession.find(host.findViewById(R.id.recent_screen), RecentItemView.class).avatarContainer);

            assertTrue(ServerSession.until(() -> steps.uploadShownPref().get() && steps.uploadConfirmedShownPref().get()));
            assertEquals(Collections.singletonList("text"), session.server.messageTypes("me", "1999300086"));
        } finally {
            session.stop();
        }
    }
}
