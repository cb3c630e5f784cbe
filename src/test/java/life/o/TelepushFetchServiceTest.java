package life.o;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import ru.pelraro.telepush.CredentialsPrefs;

/** The background fetch keeps its credentials and hands fetched events to TelepushService_. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TelepushFetchServiceTest {

    @Test
    public void fetchedEventsGoToTheDialogStateService() {
        TelepushFetchService_ service = Robolectric.buildService(TelepushFetchService_.class).create().get();

        service.telepushListener.onEvent("{\"response\":{\"statusCode\":200}}", "alice");

        Intent forwarded = shadowOf(service).getNextStartedService();
        assertEquals(new ComponentName(service, TelepushService_.class), forwarded.getComponent());
        assertEquals("ACTION_DLG_STATE", forwarded.getAction());
        assertEquals("{\"response\":{\"statusCode\":200}}", forwarded.getStringExtra("PARAM_JSON"));
        assertEquals("alice", forwarded.getStringExtra("PARAM_PROFILE"));
    }

    @Test
    public void credentialsAreKeptUntilClearedThenTheServiceStops() {
        ServiceController<TelepushFetchService_> controller = Robolectric.buildService(TelepushFetchService_.class).create();
        TelepushFetchService_ service = controller.get();
        Intent run = new Intent("ACTION_RUN_WITH_CREDENTIALS").putExtra("UIN", "alice")
                .putExtra("FETCH_URL", "http://fetch.example/fetch?aimsid=A1&seq=1")
                .putExtra("USER_AGENT_PREFIX", "BG-olife_Android/1.0");
        service.onStartCommand(run, 0, 1);

        CredentialsPrefs stored = new CredentialsPrefs(service);
        assertEquals("alice", stored.uin().get());
        assertEquals("http://fetch.example/fetch?aimsid=A1&seq=1", stored.fetchUrl().get());

        service.onStartCommand(new Intent("CLEAR_CREDENTIALS"), 0, 2);
        assertFalse(stored.uin().exists());
        assertFalse(shadowOf(service).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
