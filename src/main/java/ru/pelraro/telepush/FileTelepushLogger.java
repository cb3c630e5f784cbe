package ru.pelraro.telepush;

import android.content.Context;

import ch.qos.logback.a.e_2;
import ch.qos.logback.core.rolling.h;

import java.io.File;
import java.util.concurrent.Callable;

import org.a.d_2;

public final class FileTelepushLogger extends TelepushLogger {

    private static FileTelepushLogger instance;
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

    /**
     * Creates the singleton with the application context. Its credentials read the same
     * "BgCredentials" preferences as CredentialsPrefs.
     */
    public static FileTelepushLogger getInstanceInternal(Context context) {
        FileTelepushLogger result;
        if (instance != null) {
            result = instance;
        } else {
            org.androidannotations.api.c.c previous = org.androidannotations.api.c.c.a((org.androidannotations.api.c.c) null);
            synchronized (FileTelepushLogger.class) {
                FileTelepushLogger created = new FileTelepushLogger(context.getApplicationContext());
                instance = created;
                created.credentials = new CredentialsPrefs(created.context_);
            }
            org.androidannotations.api.c.c.a(previous);
            result = instance;
        }
        return result;
    }

    // Routes the root logger to a rolling file in the app's private storage and to a second appender.
    public final void afterInject_() {
        // Runs once per instance. Resetting the logging context first drops whatever configuration
        // it held before these appenders are attached.
        if (waitingForAfterInject_) {
            waitingForAfterInject_ = false;
            e_2 context = (e_2) d_2.AN();
            context.reset();
            ch.qos.logback.a.b.a_2 encoder = new ch.qos.logback.a.b.a_2();
            encoder.a(context);
            encoder.yT = "%d{HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n";
            encoder.start();

            // Logs go under filesDir/o-logs. The live file is bg-log.txt, and rolled files are
            // named bg-log-%d.zip, where %d is replaced by the date.
            File mediaStorageDir = new File(context_.getFilesDir(), "o-logs");

            ch.qos.logback.core.rolling.b_2 fileAppender = new ch.qos.logback.core.rolling.b_2<>();
            fileAppender.a(context);
            fileAppender.G(new File(mediaStorageDir, "bg-log.txt").getAbsolutePath());

            ch.qos.logback.core.rolling.g rollingPolicy = new ch.qos.logback.core.rolling.g<>();
            rollingPolicy.a(context);
            rollingPolicy.Aj = false;
            rollingPolicy.Ah = 3;
            // The policy and the file appender refer to each other. The policy is started before
            // the appender that uses it.
            rollingPolicy.zW = fileAppender;
            rollingPolicy.aa(new File(mediaStorageDir, "bg-log-%d.zip").getAbsolutePath());
            rollingPolicy.start();

            fileAppender.a((ch.qos.logback.core.rolling.c) rollingPolicy);
            fileAppender.a((h) rollingPolicy);
            fileAppender.a(encoder);
            fileAppender.xe = true;
            fileAppender.setName("file");
            fileAppender.start();

            ch.qos.logback.a.b.a_2 encoder2 = new ch.qos.logback.a.b.a_2();
            encoder2.a(context);
            encoder2.yT = "[%thread] %logger{36} - %msg%n";
            encoder2.start();

            ch.qos.logback.a.a.b_2 appender2 = new ch.qos.logback.a.a.b_2();
            appender2.a(context);
            appender2.vk = encoder2;
            appender2.start();

            // The file appender is reached only through this asynchronous appender, so it is not
            // attached to the root logger itself.
            ch.qos.logback.a.a_2 asyncAppender = new ch.qos.logback.a.a_2();
            asyncAppender.a(context);
            asyncAppender.wG = 1024;

            asyncAppender.a(fileAppender);

            asyncAppender.start();

            // Attaching to ROOT sends every logger's output, TELEPUSH included, to both the file
            // path and appender2.
            ch.qos.logback.a.d_2 logger = (ch.qos.logback.a.d_2) d_2.AN().C("ROOT");
            logger.a(asyncAppender);
            logger.a(appender2);
        }
    }

}
