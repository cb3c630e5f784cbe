/*
 * Holds one process-wide client-info object whose version fields are filled once from the package
 * manager. getInstance builds it lazily under a class lock from the application context, copies
 * that context into the inherited context field, then calls afterInject_, which reads the build
 * number and formats the version string. The notifier cleared before construction is restored on
 * both return paths. Once the static field is set, later calls skip the lock entirely.
 */
package ru.pelraro.woof.controller.client;

import android.content.Context;
import android.content.pm.PackageManager;

import org.androidannotations.api.a_2;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AppClientInfo extends ClientInfo {

    /**
     * Set once inside the class lock; every later call returns this same object.
     */
    private static AppClientInfo instance;

    private AppClientInfo(Context context) {
        a_2.Az();
        this.context_ = context;
    }

    /**
     * Holds the constructor's context until getInstance copies it into the inherited context field
     * that afterInject_ reads.
     */
    private Context context_;

    /**
     * The null check runs outside the lock, so two threads entering together can each reach the
     * lock, where the re-check lets only the first build an instance.
     */
    public static AppClientInfo getInstance(Context context) {
        if (instance == null) {
            // The notifier is cleared while the instance is built and previousNotifier is put back
            // whichever branch returns.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            synchronized (AppClientInfo.class) {
                if (instance != null) {
                    OnViewChangedNotifier.replaceNotifier(previousNotifier);
                    return instance;
                }
                // The application context is stored, so the singleton does not hold on to the
                // caller's activity or service context.
                AppClientInfo appClientInfo = new AppClientInfo(context.getApplicationContext());
                instance = appClientInfo;
                // Must run before afterInject_, which calls getPackageManager on the inherited
                // context field.
                instance.context = instance.context_;
                instance.afterInject_();
            }
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }

    private boolean waitingForAfterInject_ = true;

    /**
     * The flag makes any second call a no-op, so the version fields are computed only once.
     */
    public final void afterInject_() {

        if (waitingForAfterInject_) {
            waitingForAfterInject_ = false;
            try {
                PackageManager packageManager = context.getPackageManager();
                // The package versionCode becomes buildNumber; for example 42 gives version "1.0
                // (build 42)".
                buildNumber = packageManager.getPackageInfo(context.getPackageName(), 0).versionCode;
                versionName = "1.0";
                version = versionName + " (build " + buildNumber + ")";
                versionCode = 111;
            } catch (PackageManager.NameNotFoundException e) {
                versionName = "UNKNOWN";
                version = "UNKNOWN";
            }
        }
    }
}
