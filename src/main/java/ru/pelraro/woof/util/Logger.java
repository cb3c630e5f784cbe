/*
 * Sets up logback once, when the class loads: the root logger feeds both logcat and a rolling
 * log.txt in the o-logs folder on external storage. Callers log per AppFeature, and a message is
 * written only when that feature is enabled in AppSettings and the write-storage permission is
 * granted. Before the first written message, a one-time session header with build and device
 * details is logged. WimLogger and FileSharingLogger map other libraries' logger interfaces onto
 * the same calls. The checks and the header read the context stored by setContext.
 */
package ru.pelraro.woof.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import ch.qos.logback.classic.LoggerContext;

import java.io.File;
import java.util.Date;

import com.cyrevia.fileslib.TaskLogger;
import org.slf4j.LoggerFactory;
import ru.pelraro.debug.AppSettings;
import ru.pelraro.woof.VersionPreferences;
import ru.pelraro.woof.settings.AppFeature;

public class Logger {
    private static final String TAG = Logger.class.getSimpleName();
    /**
     * Volatile and set only inside the synchronized writeSessionHeader, so the header appears once
     * per process.
     */
    private static volatile boolean sessionHeaderWritten;
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    private static boolean storageWarned = false;

    static {
        LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
        // Drops any configuration logback loaded on its own, so only the appenders added below are
        // active.
        lc.reset();

        ch.qos.logback.classic.encoder.PatternLayoutEncoder encoder = new ch.qos.logback.classic.encoder.PatternLayoutEncoder();
        encoder.setContext(lc);
        // The logcat pattern leaves out time and level, which logcat records itself; the file
        // pattern below includes them.
        encoder.setPattern("%marker{36} [%thread] - %msg%n");
        encoder.start();

        ch.qos.logback.classic.android.LogcatAppender logcatAppender = new ch.qos.logback.classic.android.LogcatAppender();
        logcatAppender.setContext(lc);
        logcatAppender.setEncoder(encoder);
        logcatAppender.start();

        ch.qos.logback.classic.encoder.PatternLayoutEncoder encoder1 = new ch.qos.logback.classic.encoder.PatternLayoutEncoder();
        encoder1.setContext(lc);
        encoder1.setPattern("%d{HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n");
        encoder1.start();

        // getLogDir needs no context, which matters because this runs at class load, before
        // setContext can have been called.
        File logDir = getLogDir();

        ch.qos.logback.core.rolling.RollingFileAppender fileAppender = new ch.qos.logback.core.rolling.RollingFileAppender<>();
        fileAppender.setContext(lc);
        fileAppender.setFile(new File(logDir, "log.txt").getAbsolutePath());

        // The %d pattern rolls the file daily, the .zip suffix makes logback compress each rolled
        // file, and at most 3 archives are kept; history is not trimmed at start-up.
        ch.qos.logback.core.rolling.TimeBasedRollingPolicy rollingPolicy = new ch.qos.logback.core.rolling.TimeBasedRollingPolicy<>();
        rollingPolicy.setContext(lc);
        rollingPolicy.setCleanHistoryOnStart(false);
        rollingPolicy.setMaxHistory(3);
        rollingPolicy.setParent(fileAppender);
        rollingPolicy.setFileNamePattern(new File(logDir, "log-%d.zip").getAbsolutePath());
        rollingPolicy.start();

        // One object serves as both the rolling and the triggering policy, the usual logback
        // pairing for time-based rolling.
        fileAppender.setRollingPolicy(rollingPolicy);
        fileAppender.setTriggeringPolicy(rollingPolicy);
        fileAppender.setEncoder(encoder1);
        fileAppender.setAppend(true);
        fileAppender.setName("file");
        fileAppender.start();

        // Attaching the appenders to ROOT makes every logback logger that keeps additivity write
        // to both outputs.
        ch.qos.logback.classic.Logger root = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger("ROOT");
        root.addAppender(logcatAppender);
        root.addAppender(fileAppender);

        storageWarned = true;
    }

    public static void setContext(Context context) {
        // Only the application context is kept, so the static field does not pin an Activity.
        appContext = context.getApplicationContext();
    }

    public static File getLogDir() {
        File logDir;
        // A RuntimeException from the storage lookup is caught, so the static set-up above still
        // completes.
        try {
            logDir = new File(Environment.getExternalStorageDirectory(), "o-logs");
        } catch (RuntimeException e) {
            logDir = new File("");
        }
        return logDir;
    }

    public static ru.pelraro.jproto.dispatch.Logger getWimLogger() {
        return new WimLogger();
    }

    public static TaskLogger getFileSharingLogger() {
        return new FileSharingLogger();
    }

    /**
     * Messages go out at debug level through the feature's own logger, and params fill the {}
     * placeholders in format.
     */
    public static void logMessage(AppFeature feature, String format, Object... params) {
        if (isLoggable(feature)) {
            org.slf4j.Logger logger = feature.logger;
            writeSessionHeader(logger);
            logger.debug(format, params);
        }
    }

    public static void logError(AppFeature feature, String msg, Throwable t) {
        if (isLoggable(feature)) {
            org.slf4j.Logger logger = feature.logger;
            writeSessionHeader(logger);
            logger.error(msg, t);
        }
    }

    /**
     * Same gate and header as logMessage, but at info level.
     */
    public static void logInfo(AppFeature feature, String format, Object... params) {
        if (isLoggable(feature)) {
            org.slf4j.Logger logger = feature.logger;
            writeSessionHeader(logger);
            logger.info(format, params);
        }
    }

    /**
     * Synchronized so two threads logging their first message cannot both write the header; it
     * goes through whichever feature logger gets there first.
     */
    private synchronized static void writeSessionHeader(org.slf4j.Logger logger) {
        if (!sessionHeaderWritten) {
            VersionPreferences versions = new VersionPreferences(appContext);
            // Placeholders are filled in order: the two fixed values, the current time, the stored
            // upgrade history, then manufacturer, model and Android release.
            logger.debug("\n\n            ############### New Logger Session: {} ({}) ###############\n" +
                            "            " +
                            "Current date: {}\n" +
                            "            " +
                            "Upgrade history: {}\n" +
                            "            " +
                            "Device manufacturer: {}\n" +
                            "            " +
                            "Device model: {}\n" +
                            "            " +
                            "Android version: {}",
                    "1.0", Integer.valueOf(111),
                    new Date(),
                    versions.versionHistory().get(),
                    Build.MANUFACTURER,
                    Build.MODEL,
                    Build.VERSION.RELEASE);
            sessionHeaderWritten = true;
        }
    }

    /**
     * Needs both the feature flag and WRITE_EXTERNAL_STORAGE; below Android M the permission check
     * always passes.
     */
    private static boolean isLoggable(AppFeature appFeature) {
        final boolean result;
        if (AppSettings.getInstance().isFeatureEnabled(appFeature)) {
            if (PermissionUtils.hasPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                result = true;
            } else {
                if (!storageWarned) {
                    Log.w(TAG, "No permission for writing logs");
                    storageWarned = false;
                }
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    /** A message of no particular feature. */
    public static void i(String format, Object... params) {
        logMessage(AppFeature.MISC, format, params);
    }

    /** A message of no particular feature (the callers' name for i). */
    public static void info(String format, Object... params) {
        logMessage(AppFeature.MISC, format, params);
    }

    /** A message of no particular feature (the callers' name for i). */
    public static void log(String format, Object... params) {
        logMessage(AppFeature.MISC, format, params);
    }

    public static void logWim(String format, Object... params) {
        logMessage(AppFeature.WIM, format, params);
    }

    public static void logUpload(String format, Object... params) {
        logMessage(AppFeature.UPLOAD, format, params);
    }

    public static void logMisc(String format, Object... params) {
        logMessage(AppFeature.MISC, format, params);
    }

    /**
     * The arguments come in the reverse order of logError: throwable first, then message.
     */
    public static void logException(Throwable throwable, String message) {
        logError(AppFeature.MISC, message, throwable);
    }

    public static void logCamera(String format, Object... params) {
        logMessage(AppFeature.CAMERA, format, params);
    }

    public static void logStickerPipe(String format, Object... params) {
        logMessage(AppFeature.STICKER_PIPE, format, params);
    }

    public static void logPush(String format, Object... params) {
        logMessage(AppFeature.PUSH, format, params);
    }

    public static void logNotification(String format, Object... params) {
        logMessage(AppFeature.NOTIFICATION, format, params);
    }

    public static void logStatistics(String format, Object... params) {
        logMessage(AppFeature.STATISTICS, format, params);
    }

    /**
     * Maps the protocol library's logger onto the WIM feature. isEnabled checks only the feature
     * flag, so it can return true while debug still drops messages for lack of storage permission.
     */
    private static final class WimLogger implements ru.pelraro.jproto.dispatch.Logger {
        private WimLogger() {
        }

        @Override
        public void debug(String format, Object... params) {
            logWim(format, params);
        }

        @Override
        public void error(String message, Throwable throwable) {
            Logger.logError(AppFeature.WIM, message, throwable);
        }

        @Override
        public boolean isEnabled() {
            return AppSettings.getInstance().isFeatureEnabled(AppFeature.WIM);
        }
    }

    /**
     * Maps the file-sharing library's TaskLogger onto the FILE_SHARING feature; info text is
     * passed as the format with no arguments.
     */
    private static final class FileSharingLogger implements TaskLogger {

        private FileSharingLogger() {

        }

        @Override
        public void info(String s) {
            logMessage(AppFeature.FILE_SHARING, s);
        }

        @Override
        public void error(String s, Exception e) {
            logError(AppFeature.FILE_SHARING, s, e);
        }
    }
}
