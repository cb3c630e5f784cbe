package ru.pelraro.woof.mute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.jproto.wim.Credentials;
import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.woof.controller.proto.ProtoClient;
import ru.pelraro.woof.controller.proto.WimContextService;
import ru.pelraro.woof.controller.storage.DaoManager;

/**
 * Job 47: muting a chat is stored and sent as buddylist/Mute; when the server cannot take it (no
 * session) the mute is undone here too, row and all, and listeners hear both changes.
 */
@RunWith(RobolectricTestRunner.class)
public class MuteManagerTest {

    @Test
    public void muteTheServerCannotTakeIsUndone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MuteManager mutes = new MuteManager();
        mutes.dao = new DaoManager();
        java.lang.reflect.Field context = DaoManager.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(mutes.dao, app);
        // The protocol client of an account whose session has not started.
        Credentials.Builder credentials = Credentials.newBuilder();
        credentials.login = "alice@example";
        credentials.token = "token";
        credentials.sessionKey = "key";
        mutes.serverApi = new ProtoClient();
        mutes.serverApi.wimNetwork = new WimNetwork(WimContextService.getInstance(app), credentials.build(), c -> { });
        mutes.loadMutes();
        final List<String> changes = new ArrayList<>();
        mutes.addListener(new MuteManager.MuteListener() {
            @Override public void onMutesChanged() { changes.add(String.valueOf(mutes.isMuted("bob@example"))); }
            @Override public void onMutesLoadedNotify() { }
        });

        mutes.mute("bob@example");

        assertFalse("undone after the failed send", mutes.isMuted("bob@example"));
        assertEquals("muted, then undone", java.util.Arrays.asList("true", "false"), changes);
        assertTrue(mutes.dao.getMuteDao().query("").isEmpty());
    }
}
