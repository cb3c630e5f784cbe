package net.hockeyapp.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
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
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import ru.pelraro.util.ErrorReporter;
import ru.pelraro.woof.WoofApplication;
import ru.pelraro.woof.chat.ServerSession;

/** Job 67: the app start installs the crash handler; a crash or a reported fault leaves a stacktrace file, which the next start posts with the engine's dumps. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WoofApplication.class)
public class CrashManagerTest {

    private static String[] reports() {
        String[] names = new File(Constants.FILES_PATH).list((dir, name) -> name.endsWith(".stacktrace"));
        return names == null ? new String[0] : names;
    }

    @Test
    public void uncaughtCrashIsSavedThenPassedOn() throws Exception {
        final Throwable[] passedOn = new Throwable[1];
        CrashHandlerWrapper handler = new CrashHandlerWrapper((thread, e) -> passedOn[0] = e);
        IllegalStateException crash = new IllegalStateException("boom");

        handler.uncaughtException(Thread.currentThread(), crash);

        assertSame(crash, passedOn[0]);
        String[] saved = reports();
        assertEquals(1, saved.length);
        String report = new String(Files.readAllBytes(new File(Constants.FILES_PATH, saved[0]).toPath()), StandardCharsets.UTF_8);
        assertTrue(report, report.contains("java.lang.IllegalStateException: boom"));
        assertTrue(report, report.contains("Opened files: "));
        assertTrue(report, report.contains("Threads: "));
    }

    @Test
    public void savedReportAndNativeDumpReachTheCrashServiceAtTheNextStart() throws Exception {
        // a fresh process: the manager made for an earlier test's application reads that one's folders
        ReflectionHelpers.setStaticField(CrashManagerInstance.class, "instance_", null);
        CrashManager.instance = CrashManagerInstance.getInstance(RuntimeEnvironment.getApplication());
        ServerSession session = ServerSession.start();
        try {
            ErrorReporter.report(new IllegalArgumentException("Missing mandatory extras"));
            assertEquals(1, reports().length);
            File dumps = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "vpcrash");
            dumps.mkdirs();
            Files.write(new File(dumps, "1.dmp").toPath(), "native frames".getBytes(StandardCharsets.UTF_8));

            CrashManager.instance.submitStackTraces();  // what the app's start does

            // each file goes once sent
            assertTrue(ServerSession.waitFor(() -> session.server.crashReports().size() == 2 && reports().length == 0 && dumps.list().length == 0));
            List<Map<String, String>> crashes = session.server.crashReports();
            assertTrue(crashes.get(0).get("raw"), crashes.get(0).get("raw").contains("native frames"));
            assertTrue(crashes.get(1).get("raw"), crashes.get(1).get("raw").contains("Missing mandatory extras"));
        } finally {
            session.stop();
        }
    }
}
