package life.o;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import net.hockeyapp.android.UpdateActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import ru.pelraro.jproto.wim.Credentials;
import ru.pelraro.woof.WoofApplication;
import ru.pelraro.woof.controller.profile.Profile;
import ru.pelraro.woof.chat.ServerSession;
import ru.pelraro.woof.controller.profile.SingletonProfileStore;
import ru.pelraro.woof.lifecycle.NestedScrollLifecycleContainer;
import ru.pelraro.woof.events.SharedEventRegistry;
import ru.pelraro.woof.screen.AvatarChoiceScreen;
import ru.pelraro.woof.screen.registration.RegistrationScreen;

/** The app's start, its home routing, button navigation, the forced-update gate (a build the update service offers) and a launch to a destination. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WoofApplication.class)
public class ContainerHostTest {

    private static void saveProfile(String nickname, String avatar) {
        Profile.ProfileBuilder profile = Profile.builder();
        profile.nickname = nickname;
        profile.avatarExpression = avatar;
        Credentials.Builder credentials = Credentials.newBuilder();
        credentials.login = "ann@example";
        credentials.token = "token";
        credentials.sessionKey = "key";
        profile.credentials = credentials.build();
        SingletonProfileStore.getInstance(RuntimeEnvironment.getApplication()).saveProfile(profile.build());
    }

    private static View top(MainActivity_ activity) {
        return activity.stackContainer.getChildAt(activity.stackContainer.getChildCount() - 1);
    }

    @After
    public void forgetProfile() {
        SingletonProfileStore.getInstance(RuntimeEnvironment.getApplication()).saveProfile(null);
    }

    @Test
    public void coldStartRoutesByTheStoredProfile() {
        forgetProfile();
        assertTrue(top(Robolectric.buildActivity(MainActivity_.class).setup().get()) instanceof RegistrationScreen);

        saveProfile("Ann", "");
        assertTrue(top(Robolectric.buildActivity(MainActivity_.class).setup().get()) instanceof AvatarChoiceScreen);

        saveProfile("Ann", "avatar1");
        MainActivity_ home = Robolectric.buildActivity(MainActivity_.class).setup().get();
        assertEquals(home.swipeContainer, top(home));
        // The camera is the home screen: its left button swipes to the recents.
        assertNotNull(shadowOf(home.leftNavButton).getOnClickListener());
        assertEquals(View.VISIBLE, home.cameraScreen.getVisibility());
        assertEquals(View.INVISIBLE, home.recentScreen.getVisibility());
    }

    @Test
    public void leftButtonSwipesFromTheCameraToTheRecents() {
        saveProfile("Ann", "avatar1");
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();

        activity.leftNavButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);

        assertEquals(View.VISIBLE, activity.recentScreen.getVisibility());
        assertEquals(View.INVISIBLE, activity.showCaseScreen.getVisibility());
        assertNull(shadowOf(activity.leftNavButton).getOnClickListener());
        assertTrue(activity.leftPanel.isEnabled());
    }

    /** A finger dragged slowly across the screen, as a finger's moves come, goes a side screen over. */
    @Test
    public void dragFromTheCameraGoesToEitherSideScreen() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            session.app("me");
            MainActivity_ activity = session.host();
            for (float way : new float[] {1, -1, -1}) {
                long down = SystemClock.uptimeMillis();
                for (int step = 0; step <= 10; step++) {
                    activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                            step == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 160 + way * 12 * step, 235, 0));
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                }
                activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 160 + way * 120, 235, 0));
                ServerSession.until(() -> activity.swipeContainer.getDragging() == NestedScrollLifecycleContainer.DragMode.NONE);
            }
            // right to the recents, back left to the camera, left again to the showcase
            assertTrue(activity.showCaseScreen.isShown());
            assertFalse(activity.recentScreen.isShown());
        } finally {
            session.stop();
        }
    }

    @Test
    public void mandatoryBuildOnTheUpdateServiceHandsOverToUpdateActivity() throws Exception {
        String appId = "0123456789abcdef0123456789abcdef";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("life.o")
                .applicationInfo.metaData.putString("net.hockeyapp.android.appIdentifier", appId);
        // a fresh process: earlier tests' activities still hold the process-wide registry, which checks on its first listener
        ReflectionHelpers.setStaticField(SharedEventRegistry.class, "instance_", null);
        ServerSession session = ServerSession.start();
        try {
            session.server.addBuild(appId, 112, true);
            ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
            MainActivity_ activity = controller.get();
            assertTrue(ServerSession.waitFor(() -> activity.updateChecker.status.active));

            controller.stop().restart().start();

            Intent update = shadowOf(activity).getNextStartedActivity();
            assertEquals(String.valueOf(update), UpdateActivity.class.getName(), update.getComponent().getClassName());
            assertTrue(update.getStringExtra("json").contains("\"version\":\"112\""));
            assertTrue(update.getStringExtra("url").startsWith(session.server.url() + "/api/2/apps/" + appId));
            assertTrue(activity.isFinishing());
        } finally {
            ReflectionHelpers.setStaticField(SharedEventRegistry.class, "instance_", null);
            session.stop();
        }
    }

    @Test
    public void launchToRecentsClearsTheStackOnce() {
        saveProfile("Ann", "avatar1");
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        MainActivity_ activity = controller.get();
        activity.hideStack();
        assertFalse(activity.swipeContainer == top(activity));

        controller.newIntent(MainActivity_.builder(activity).setDestinationScreen(ContainerHost.LaunchMode.RECENTS).get());

        assertEquals(activity.swipeContainer, top(activity));
        // On the recents the left button does nothing.
        assertNull(shadowOf(activity.leftNavButton).getOnClickListener());
        assertEquals(View.VISIBLE, activity.recentScreen.getVisibility());
        // The handled launch is dropped, so reading the intent again does not repeat it.
        assertNull(activity.pendingLaunch);
        assertFalse(activity.getIntent().hasExtra("destinationScreen"));
    }
}
