package ru.pelraro.woof.controller.masks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Looper;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import ru.pelraro.woof.controller.network.HostOverride;
import ru.pelraro.woof.util.IoUtils;
import ru.pelraro.woof.util.ViewUtils;
import stubserver.StubServer;

/**
 * Against the stand-in server: the mask list (with its ETag), then the engine model and each
 * mask archive fetched with Range, CRC32-checked and unpacked.
 */
@RunWith(RobolectricTestRunner.class)
public class MaskControllerTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        ru.pelraro.debug.AppSettings.init(RuntimeEnvironment.getApplication());
        server = StubServer.start(0);
        System.setProperty(HostOverride.PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(HostOverride.PROPERTY);
    }

    /** The controller of a new process: the singletons of an earlier one (or test) are dropped. */
    private static MaskController newProcess(Application app) throws ReflectiveOperationException {
        for (Class<?> type : new Class<?>[] {MaskControllerSingleton.class, MasksStore.class}) {
            java.lang.reflect.Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        return MaskControllerSingleton.getInstanceSafely(app);
    }

    private static void syncAndWait(MaskController masks) throws InterruptedException {
        masks.syncMasks();
        for (int i = 0; i < 400 && (masks.getMasks().isEmpty()
                || !masks.installedMasks.containsAll(masks.getMasks())); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    @Test
    public void syncInstallsTheEngineAndEveryMaskOfTheList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MaskController masks = newProcess(app);
        // The camera's mask picker updates its views from these: they are told on the main thread.
        final List<Thread> told = new CopyOnWriteArrayList<>();
        masks.addListener(new MaskController.MaskChangeListener() {
            @Override public void onMasksUpdated() { told.add(Thread.currentThread()); }
            @Override public void onMaskUnpacked() { told.add(Thread.currentThread()); }
            @Override public void onMasksChanged() { told.add(Thread.currentThread()); }
        });

        syncAndWait(masks);

        assertFalse(masks.getMasks().isEmpty());
        assertNotNull(masks.state.getEtag());
        File resources = new File(IoUtils.getNoBackupDir(app), "masks_resources");
        for (Mask mask : masks.getMasks()) {
            assertTrue(mask.name, masks.isInstalled(mask));
            File dir = new File(resources, mask.name);
            // Unpacked, marked with the archive's etag, the archive itself gone.
            assertEquals(mask.getEtag(), ViewUtils.readFile(new File(dir, "content/etag")));
            assertFalse(new File(dir, "archive.zip").exists());
        }
        assertTrue(new File(resources, "engine/content/etag").isFile());
        ShadowLooper.idleMainLooper();
        assertFalse(told.isEmpty());
        for (Thread thread : told) assertEquals(Looper.getMainLooper().getThread(), thread);

        // The next start sends the stored etag; the 304 brings the stored list back.
        MaskController again = newProcess(app);
        syncAndWait(again);
        assertEquals(masks.getMasks(), again.getMasks());
        assertTrue(again.isInstalled(again.getMasks().get(0)));
    }

    @Test
    public void anArchiveWithAnotherCrcIsDeletedForANewDownload() throws Exception {
        File archive = new File(RuntimeEnvironment.getApplication().getCacheDir(), "archive.zip");
        ViewUtils.writeFile(archive, "bytes of an archive");
        CRC32 crc = new CRC32();
        crc.update("bytes of an archive".getBytes("UTF-8"));
        MaskController controller = new MaskController();

        controller.verifyCrc(Long.toHexString(crc.getValue()), archive);
        assertTrue(archive.exists());

        try {
            controller.verifyCrc(Long.toHexString(crc.getValue() ^ 1), archive);
            fail();
        } catch (MaskController.UnpackException expected) {
            // an UnpackException is a RetryException: the sync is retried and downloads again
        }
        assertFalse(archive.exists());
    }
}
