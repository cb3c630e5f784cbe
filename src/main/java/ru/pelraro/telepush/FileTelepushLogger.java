/*
 * Process-wide singleton that owns the credential preferences used by TelepushLogger and rebuilds
 * the Logback configuration once per instance. getInstanceInternal creates the single instance
 * from the application context under a class lock and wires its CredentialsPrefs. getInstance also
 * runs afterInject_, either directly or inside a Callable handed to f.e. afterInject_ resets the
 * global LoggerContext and attaches to the root logger a file appender behind an asynchronous
 * queue plus a logcat appender, so loggers that inherit root appenders are affected, not only the
 * TELEPUSH one.
 */
package ru.pelraro.telepush;

import android.content.Context;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.core.rolling.TriggeringPolicy;

import java.io.File;
import java.util.concurrent.Callable;

import org.slf4j.LoggerFactory;

public final class FileTelepushLogger extends TelepushLogger {

    /**
     * Shared singleton, set once inside the synchronized block of getInstanceInternal and returned
     * by every later call.
     */
    private static FileTelepushLogger instance;
    /**
     * Cleared on the first afterInject_ call, so later calls skip the logging setup instead of
     * resetting the context again.
     */
    private boolean waitingForAfterInject_ = true;
    private Context context_;

    private FileTelepushLogger(Context context_) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context_;
    }

    public static FileTelepushLogger getInstance(final Context context) {
        FileTelepushLogger result;
        if (org.androidannotations.api.a_2.Ay()) {
            result = getInstanceInternal(context);
            result.afterInject_();
        } else {
            synchronized (FileTelepushLogger.class) {
                // An instance that already exists is returned here without going through the
                // Callable path.
                if (instance != null) {
                    return instance;
                }
            }
            result = org.androidannotations.api.f.e(new Callable<FileTelepushLogger>() {
                @Override
                public FileTelepushLogger call() {
                    FileTelepushLogger created = getInstanceInternal(context);
                    created.afterInject_();
                    return created;
                }
            });
        }
        return result;
    }

    public static FileTelepushLogger getInstanceInternal(Context context) {
        FileTelepushLogger result;
        if (instance != null) {
            result = instance;
        } else {
            // The current notifier is swapped for null while the instance is built and put back on
            // both exit paths, including the early return below.
            org.androidannotations.api.view.OnViewChangedNotifier previous = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(null);
            synchronized (FileTelepushLogger.class) {
                // Second check under the lock, because another thread may have created the
                // instance after the unlocked check above.
                if (instance != null) {
                    org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previous);
                    return instance;
                }
                // The application context is kept rather than the caller's, so the singleton does
                // not hold on to an Activity or Service.
                FileTelepushLogger created = new FileTelepushLogger(context.getApplicationContext());
                instance = created;
                created.credentials = new CredentialsPrefs(created.context_);
            }
            org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previous);
            result = instance;
        }
        return result;
    }

    // Routes the root logger to a rolling file in the app's private storage and to a second appender.
    public final void afterInject_() {
        if (waitingForAfterInject_) {
            waitingForAfterInject_ = false;
            LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
            // reset() drops the existing appenders and configuration of the global context, so
            // this setup replaces any earlier logging setup rather than adding to it.
            context.reset();
            ch.qos.logback.classic.encoder.PatternLayoutEncoder encoder = new ch.qos.logback.classic.encoder.PatternLayoutEncoder();
            encoder.setContext(context);
            encoder.setPattern("%d{HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n");
            encoder.start();

            File mediaStorageDir = new File(context_.getFilesDir(), "o-logs");

            ch.qos.logback.core.rolling.RollingFileAppender fileAppender = new ch.qos.logback.core.rolling.RollingFileAppender<>();
            fileAppender.setContext(context);
            fileAppender.setFile(new File(mediaStorageDir, "bg-log.txt").getAbsolutePath());

            ch.qos.logback.core.rolling.TimeBasedRollingPolicy rollingPolicy = new ch.qos.logback.core.rolling.TimeBasedRollingPolicy<>();
            rollingPolicy.setContext(context);
            rollingPolicy.setCleanHistoryOnStart(false);
            // Rolling on the %d date pattern (daily with Logback's default format) archives old
            // files as zip and keeps at most 3. With cleanHistoryOnStart false, old archives are
            // pruned only at roll-over, not at startup.
            rollingPolicy.setMaxHistory(3);
            rollingPolicy.setParent(fileAppender);
            rollingPolicy.setFileNamePattern(new File(mediaStorageDir, "bg-log-%d.zip").getAbsolutePath());
            rollingPolicy.start();

            fileAppender.setRollingPolicy((ch.qos.logback.core.rolling.RollingPolicy) rollingPolicy);
            // The same object acts as both rolling and triggering policy, so a roll-over happens
            // when the date in the file name pattern changes.
            fileAppender.setTriggeringPolicy((TriggeringPolicy) rollingPolicy);
            fileAppender.setEncoder(encoder);
            fileAppender.setAppend(true);
            fileAppender.setName("file");
            fileAppender.start();

            ch.qos.logback.classic.encoder.PatternLayoutEncoder encoder2 = new ch.qos.logback.classic.encoder.PatternLayoutEncoder();
            encoder2.setContext(context);
            encoder2.setPattern("[%thread] %logger{36} - %msg%n");
            encoder2.start();

            // The logcat pattern leaves out the timestamp and level, which logcat records on its
            // own.
            ch.qos.logback.classic.android.LogcatAppender appender2 = new ch.qos.logback.classic.android.LogcatAppender();
            appender2.setContext(context);
            appender2.setEncoder(encoder2);
            appender2.start();

            // Only the file appender sits behind this 1024-event queue, so disk writes happen off
            // the calling thread while logcat writes stay synchronous. With Logback's default
            // discarding threshold, events below WARN are dropped once the queue is more than 80%
            // full.
            ch.qos.logback.classic.AsyncAppender asyncAppender = new ch.qos.logback.classic.AsyncAppender();
            asyncAppender.setContext(context);
            asyncAppender.setQueueSize(1024);

            asyncAppender.addAppender(fileAppender);

            asyncAppender.start();

            // "ROOT" is the root logger's name, so both appenders receive TELEPUSH events and
            // those of any other logger that inherits root appenders.
            ch.qos.logback.classic.Logger logger = (ch.qos.logback.classic.Logger) LoggerFactory.getILoggerFactory().getLogger("ROOT");
            logger.addAppender(asyncAppender);
            logger.addAppender(appender2);
        }
    }

}
