package ru.pelraro.woof.controller.spam;

import android.content.Context;

import org.androidannotations.api.d;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.concurrent.Callable;

import ru.pelraro.woof.controller.proto.MainThreadNetworkMonitor;
import ru.pelraro.woof.controller.proto.ProtoClient;
import ru.pelraro.woof.controller.proto.WimController;
import ru.pelraro.woof.controller.storage.SynchronizedDaoManager;
import ru.pelraro.woof.dao.AbuseReport;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.screen.snap.SnapInfo;

/**
 * Singleton abuse reporter wired from the app-wide singletons. The queue and its database rows are
 * handled on the "DAO" executor, one step after another.
 */
public final class AbuseReporterFactory extends AbuseReporter {

    private static AbuseReporterFactory instance;
    private boolean waitingForAfterInject_ = true;
    private Context context_;

    private AbuseReporterFactory(Context context) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context;
    }

    public static AbuseReporterFactory getInstance(final Context context) {
        if (org.androidannotations.api.a_2.Ay()) {
            AbuseReporterFactory reporter = createInstance(context);
            reporter.afterInject_();
            return reporter;
        }
        synchronized (AbuseReporterFactory.class) {
            if (instance != null) {
                return instance;
            }
        }
        return org.androidannotations.api.f.e(new Callable<AbuseReporterFactory>() {
            @Override
            public AbuseReporterFactory call() {
                AbuseReporterFactory reporter = createInstance(context);
                reporter.afterInject_();
                return reporter;
            }
        });
    }

    public static AbuseReporterFactory createInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
        synchronized (AbuseReporterFactory.class) {
            if (AbuseReporterFactory.instance != null) {
                OnViewChangedNotifier.replaceNotifier(previousNotifier);
                return AbuseReporterFactory.instance;
            }
            instance = new AbuseReporterFactory(context.getApplicationContext());
            instance.database = SynchronizedDaoManager.getInstance(instance.context_);
            instance.retryScheduler = MainThreadNetworkMonitor.getInstance(instance.context_);
            // The protocol client is looked up when the first report is sent, not while wiring.
            final Context appContext = instance.context_;
            instance.connectionProvider = new d<ProtoClient>() {
                @Override
                public ProtoClient get() {
                    return WimController.getInstanceAsync(appContext);
                }
            };
        }
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        return instance;
    }

    /**
     * Runs once: the dependencies finish their setup, then a regained connection resumes a send
     * chain that waits for a retry.
     */
    public final void afterInject_() {
        if (waitingForAfterInject_) {
            waitingForAfterInject_ = false;
            ((SynchronizedDaoManager) database).afterInject_();
            ((MainThreadNetworkMonitor) retryScheduler).afterInject_();
            retryScheduler.addListener(new AbuseReporterConnectivityListener(this));
        }
    }

    @Override
    public final void restore() {
        runOnDao(new Runnable() {
            @Override
            public void run() {
                AbuseReporterFactory.super.restore();
            }
        });
    }

    @Override
    public final void reportProfile(final UiContact contact) {
        runOnDao(new Runnable() {
            @Override
            public void run() {
                AbuseReporterFactory.super.reportProfile(contact);
            }
        });
    }

    @Override
    public final void reportSnap(final SnapInfo snapInfo) {
        runOnDao(new Runnable() {
            @Override
            public void run() {
                AbuseReporterFactory.super.reportSnap(snapInfo);
            }
        });
    }

    @Override
    public final void sendNext() {
        runOnDao(new Runnable() {
            @Override
            public void run() {
                AbuseReporterFactory.super.sendNext();
            }
        });
    }

    @Override
    public final void onSendSuccess(final AbuseReport abuse) {
        runOnDao(new Runnable() {
            @Override
            public void run() {
                AbuseReporterFactory.super.onSendSuccess(abuse);
            }
        });
    }

    /**
     * Inline when already on the "DAO" executor, otherwise queued there.
     */
    private static void runOnDao(final Runnable runnable) {
        if (org.androidannotations.api.a_2.ai("", "DAO")) {
            runnable.run();
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Object>() {
                @Override
                public Object call() {
                    runnable.run();
                    return null;
                }
            }, "", 0, "", "DAO", true));
        }
    }
}
