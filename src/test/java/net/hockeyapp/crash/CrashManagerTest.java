package net.hockeyapp.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import net.hockeyapp.android.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import ru.pelraro.woof.chat.ServerSession;

/** A worker thread's uncaught crash leaves a stacktrace file, which the next start posts with the engine's dumps. */
@RunWith(RobolectricTestRunner.class)
public class CrashManagerTest {

    private static String[] reports() {
        String[] names = new File(Constants.FILES_PATH).list((dir, name) -> name.endsWith(".stacktrace"));
        return names == null ? new String[0] : names;
    }

    @Test
    public void workerCrashIsSavedAndTheNextStartSendsIt() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            Thread worker = new Thread(() -> { throw new IllegalStateException("boom"); });
            worker.start();
            worker.join();
            assertEquals(1, reports().length);
            File dumps = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "vpcrash");
            dumps.mkdirs();
            Files.write(new File(dumps, "1.dmp").toPath(), "native frames".getBytes(StandardCharsets.UTF_8));

            // the next start: a fresh process has no crash manager yet
            ReflectionHelpers.setStaticField(CrashManagerInstance.class, "instance_", null);
            RuntimeEnvironment.getApplication().onCreate();

            // each file goes once sent
            assertTrue(ServerSession.waitFor(() -> session.server.crashReports().size() == 2 && reports().length == 0 && dumps.list().length == 0));
            List<Map<String, String>> crashes = session.server.crashReports();
            assertTrue(crashes.get(0).get("raw"), crashes.get(0).get("raw").contains("native frames"));
            assertTrue(crashes.get(1).get("raw"), crashes.get(1).get("raw").contains("IllegalStateException: boom"));
        } finally {
            session.stop();
        }
    }
}
