package ru.pelraro.woof.mute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.androidannotations.api.a_2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import ru.pelraro.woof.controller.storage.SynchronizedDaoManager;

/**
 * Job 47: muting a chat is stored and sent as buddylist/Mute; when the server cannot take it (no
 * session) the mute is undone here too, row and all, and listeners hear both changes.
 */
@RunWith(RobolectricTestRunner.class)
public class MuteManagerTest {

    @Test
    public void muteTheServerCannotTakeIsUndone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ru.pelraro.debug.AppSettings.init(app);
        MainThreadMuteManager mutes = MainThreadMuteManager.getInstance(app);
        mutes.afterInject_();
        for (int i = 0; i < 100 && mutes.isMuted("nobody@example"); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        final List<String> changes = new CopyOnWriteArrayList<>();
        mutes.addListener(new MuteManager.MuteListener() {
            @Override public void onMutesChanged() { changes.add("changed"); }
            @Override public void onMutesLoadedNotify() { }
        });

        mutes.mute("bob@example");
        assertTrue(mutes.isMuted("bob@example"));
        for (int i = 0; i < 100 && mutes.isMuted("bob@example"); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        assertFalse("undone after the failed send", mutes.isMuted("bob@example"));
        assertEquals(2, changes.size());
        Object rows = a_2.a(new a_2.b_2(() -> SynchronizedDaoManager.getInstance(app).getMuteDao().query("").size(),
                "", 0, "", "DAO", false)).get(10, TimeUnit.SECONDS);
        assertEquals(0, rows);
    }
}
