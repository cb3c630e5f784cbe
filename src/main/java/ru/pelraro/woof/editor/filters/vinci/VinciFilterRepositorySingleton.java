package ru.pelraro.woof.editor.filters.vinci;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

import ru.pelraro.woof.controller.network.MaskStatsTracker;

/**
 * Process-wide VinciFilterRepository: reloads on the NETWORK executor and notifies on the main
 * thread.
 */
public final class VinciFilterRepositorySingleton extends VinciFilterRepository {

    private static VinciFilterRepositorySingleton instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private VinciFilterRepositorySingleton() {
        org.androidannotations.api.a_2.Az();
    }

    public static VinciFilterRepositorySingleton getInstance(final Context context) {
        if (org.androidannotations.api.a_2.Ay()) {
            return createInstance(context);
        }
        return org.androidannotations.api.f.e(new Callable<VinciFilterRepositorySingleton>() {
            @Override
            public VinciFilterRepositorySingleton call() {
                return createInstance(context);
            }
        });
    }

    private static synchronized VinciFilterRepositorySingleton createInstance(Context context) {
        if (instance == null) {
            instance = new VinciFilterRepositorySingleton();
            instance.networkProvider = MaskStatsTracker.getInstance(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public final void reload() {
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
            @Override
            public Void call() {
                VinciFilterRepositorySingleton.super.reload();
                return null;
            }
        }, "", 0, "", "NETWORK", true));
    }

    @Override
    final void notifyListeners() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                VinciFilterRepositorySingleton.super.notifyListeners();
            }
        });
    }
}
