package ru.pelraro.woof;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.support.multidex.MultiDex;

import java.io.InputStream;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;

import net.hockeyapp.android.Constants;
import net.hockeyapp.crash.CrashHandlerWrapper;
import net.hockeyapp.crash.CrashManager;
import net.hockeyapp.crash.CrashManagerInstance;

import org.androidannotations.api.d;

import ru.pelraro.debug.AppSettings;
import ru.pelraro.util.ErrorReporter;
import ru.pelraro.util.concurrency.ThreadPool;
import ru.pelraro.util.concurrency.ThreadPool_;
import ru.pelraro.woof.chat.memechat.GifFileLoader;
import ru.pelraro.woof.chat.memechat.MainThreadGifFileLoader;
import ru.pelraro.woof.controller.contacts.SerialPhoneBookSync;
import ru.pelraro.woof.controller.network.MaskStatsTracker;
import ru.pelraro.woof.controller.profile.SingletonTelepushStarter;
import ru.pelraro.woof.controller.spam.AbuseReporterFactory;
import ru.pelraro.woof.controller.spam.SpamReportQueueDao;
import ru.pelraro.woof.chat.AsyncMediaUploadReconciler;
import ru.pelraro.woof.mute.RecentsNotifierImpl;
import ru.pelraro.woof.controller.proto.WimController;
import ru.pelraro.woof.statistics.Flurry;
import ru.pelraro.woof.statistics.St;
import ru.pelraro.woof.statistics.St_;
import ru.pelraro.woof.stickers.AppStickerManager;
import ru.pelraro.woof.util.Logger;

public class WoofApplication extends Application {

    d<GifFileLoader> stateHolder;
    d<ThreadPool> threadPool;
    d<CrashManager> hockeyApp;

    public static St analytics;

    public long startTime;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Runs after super so the base context is attached, and before any class kept in a
        // secondary dex is loaded.
        MultiDex.install(base);
    }

    /**
     * The app's start: logging and the debug settings first (logging reads them), then the
     * background executors, crash reports, statistics and the controllers that keep the session.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        startTime = SystemClock.elapsedRealtime();
        final Context context = this;

        Logger.setContext(this);
        AppSettings.init(this);

        stateHolder = new d<GifFileLoader>() {
            @Override
            public GifFileLoader get() {
                return MainThreadGifFileLoader.getInstance(context);
            }
        };
        threadPool = new d<ThreadPool>() {
            @Override
            public ThreadPool get() {
                return ThreadPool_.getInstance_(context);
            }
        };
        threadPool.get().bindAndroidAnnotations();

        Constants.loadFromContext(this);
        hockeyApp = new d<CrashManager>() {
            @Override
            public CrashManager get() {
                return CrashManagerInstance.getInstance(context);
            }
        };
        synchronized (CrashManager.INSTANCE_LOCK) {
            CrashManager.instance = hockeyApp.get();
        }
        // wraps the runtime's handler, which a device always has
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandlerWrapper(Thread.getDefaultUncaughtExceptionHandler()));
        ErrorReporter.setSink(new ErrorReporter.Sink() {
            @Override
            public void report(Throwable throwable) {
                // Saved for the upload at the next start: a silent save uploads at once, on the
                // reporting thread (often the UI thread, where the request fails and the file is lost).
                CrashManager.saveException(throwable, false);
            }
        });
        CrashManager.instance.submitStackTraces();

        // images load through the app's shared client, as every other request does
        Glide.get(this).register(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(MaskStatsTracker.getInstance(this).client));
        Flurry.init(this);
        analytics = St_.getInstance_(this);

        WimController.getInstanceAsync(this).init();
        SingletonTelepushStarter.getInstance(this).afterInject_();
        SerialPhoneBookSync.getInstance_(this).start();
        SpamReportQueueDao.getInstance(this).restore();
        AsyncMediaUploadReconciler.getInstance(this).reconcileUploads();
        AbuseReporterFactory.getInstance(this).restore();
        // stickers load signed with the profile, so once a session of it has started (also after a first login)
        WimController.getInstanceAsync(this).addSessionListener(AppStickerManager.getInstance(this)::init);
        RecentsNotifierImpl.getInstance(this);
    }
}
