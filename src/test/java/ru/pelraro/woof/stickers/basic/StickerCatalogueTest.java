package ru.pelraro.woof.stickers.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import ru.pelraro.woof.stickers.Sticker;
import ru.pelraro.woof.stickers.StickerPack;

/**
 * The basic sticker catalogue, as stored from the store's contentlist answer, is parsed
 * into packs when the controller starts; a later answer with a bad status changes nothing and is
 * not recorded as an update.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerCatalogueTest {

    private static final String CATALOGUE = "{\"status\":200,\"base_url\":\"https://content.example/store\","
            + "\"base_url_postfix\":\"stickers\",\"stickers\":{\"sets\":["
            + "{\"id\":7,\"is_enabled\":true,\"icons\":\"https://content.example/store/stickers/7/icon/large.png\","
            + "\"content\":[{\"id\":1,\"size\":{\"w\":256,\"h\":200}},{\"id\":2,\"size\":{\"w\":128,\"h\":128}}]},"
            + "{\"id\":8,\"is_enabled\":false,\"icons\":\"x\",\"content\":[{\"id\":3,\"size\":{\"w\":1,\"h\":1}}]}]}}";

    @Test
    public void storedCatalogueBecomesEnabledPacksAndBadStatusKeepsThem() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ru.pelraro.debug.AppSettings.init(context);
        // Where the store reads it (its singleton may keep an earlier test's application).
        FileOutputStream out = StickerContentStoreSingleton.getInstance_(context).context.openFileOutput("stickers_content", Context.MODE_PRIVATE);
        out.write(CATALOGUE.getBytes(StandardCharsets.UTF_8));
        out.close();

        final AppBasicStickerController controller = AppBasicStickerController.getInstance(context);
        // The controller outlives a test: an earlier start may have loaded other packs already.
        controller.getStickerPacks().clear();
        controller.init();
        long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(10);
        while (controller.getStickerPacks().isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }

        List<StickerPack> packs = controller.getStickerPacks();
        assertEquals(1, packs.size());
        StickerPack pack = packs.get(0);
        assertEquals(7, pack.id);
        assertTrue(pack.hasIconUrl());
        assertEquals(2, pack.stickers.size());
        Sticker first = pack.stickers.get(0);
        assertEquals(1, first.getId());
        assertEquals(Sticker.StickerType.TYPE_IMAGE, first.getType());
        assertEquals("https://content.example/store/stickers/7/1/large.png", first.getImageUrl());
        assertEquals(256, ((BasicStickerController.StickerWrapper) first).width);
        assertEquals(pack, controller.getStickerPackById(7));

        final long updated = controller.prefs.lastUpdated().get();
        // The parse runs on a worker, as the loader's callback does after a network load.
        Executors.newSingleThreadExecutor().submit(new Runnable() {
            @Override
            public void run() {
                new ContentUpdateCallback(controller).onContentLoaded(true, "{\"status\":500}");
            }
        }).get(10, TimeUnit.SECONDS);
        assertEquals(1, controller.getStickerPacks().size());
        assertEquals(updated, (long) controller.prefs.lastUpdated().get());
    }
}
