package ru.pelraro.woof.stickers.stickerpipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.concurrent.TimeUnit;

import org.androidannotations.api.a_2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.woof.chat.ServerSession;
import ru.pelraro.woof.controller.network.HostOverride;
import ru.pelraro.woof.stickers.AppStickerManager;

/**
 * The StickerPipe packs loaded once stay cached when a later load, due after its 12 hours, fails.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerPipeUpdaterTest {

    @Test
    public void failedLoadKeepsTheCachedPacks() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            StickerPipeManager pipe = StickerPipeManager.getInstance(app);
            AppStickerManager stickers = AppStickerManager.getInstance(app);
            // loaded a moment ago: the load of the session's start waits for its 12 hours
            pipe.settings.lastUpdated().put(System.currentTimeMillis());
            session.app("me");

            load(pipe, stickers);
            int cached = pipe.cache.getStickers().size();
            assertTrue(cached > 0);

            // the device offline when the next load is due
            System.setProperty(HostOverride.PROPERTY, "http://127.0.0.1:1");
            load(pipe, stickers);
            System.setProperty(HostOverride.PROPERTY, session.server.url());
            assertEquals(cached, pipe.cache.getStickers().size());
            assertEquals(cached, a_2.a(new a_2.b_2(() -> pipe.cache.database.getStickerPipeDao().query("").size(),
                    "", 0, "", "DAO", false)).get(10, TimeUnit.SECONDS));
        } finally {
            session.stop();
        }
    }

    /** The start's sticker load, its 12 hours gone by, run to its end and the cache's work after it. */
    private static void load(StickerPipeManager pipe, AppStickerManager stickers) throws Exception {
        pipe.settings.lastUpdated().put(0L);
        a_2.a(new a_2.b_2(() -> {
            stickers.init();
            return null;
        }, "", 0, "", "NETWORK", false)).get(30, TimeUnit.SECONDS);
        a_2.a(new a_2.b_2(() -> null, "", 0, "", "DAO", false)).get(10, TimeUnit.SECONDS);
    }
}
