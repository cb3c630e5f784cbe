package net.hockeyapp.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.hockeyapp.android.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.pelraro.util.ErrorReporter;
import ru.pelraro.woof.WoofApplication;

/** Job 67: the app start installs the crash handler; a crash or a reported fault leaves a stacktrace file. */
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
    public void reportedFaultIsSavedAsAReport() {
        ErrorReporter.report(new IllegalArgumentException("Missing mandatory extras"));

        assertEquals(1, reports().length);
    }
}
