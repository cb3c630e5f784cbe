package ru.pelraro.woof.editor.filters.vinci;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import ru.pelraro.woof.controller.network.MaskStatsTracker;
import ru.pelraro.woof.editor.filters.Filter;
import ru.pelraro.woof.editor.filters.FilterCallback;

/**
 * Process-wide VinciFilterProcessor: processing runs on the NETWORK executor and the callbacks
 * come back on the main thread.
 */
public final class VinciFilterProcessorSingleton extends VinciFilterProcessor {

    private static VinciFilterProcessorSingleton instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private VinciFilterProcessorSingleton() {
        org.androidannotations.api.a_2.Az();
    }

    public static VinciFilterProcessorSingleton getInstance(final Context context) {
        if (org.androidannotations.api.a_2.Ay()) {
            return createInstance(context);
        }
        return org.androidannotations.api.f.e(new Callable<VinciFilterProcessorSingleton>() {
            @Override
            public VinciFilterProcessorSingleton call() {
                return createInstance(context);
            }
        });
    }

    private static synchronized VinciFilterProcessorSingleton createInstance(Context context) {
        if (instance == null) {
            instance = new VinciFilterProcessorSingleton();
            instance.context = context.getApplicationContext();
            instance.networkProvider = MaskStatsTracker.getInstance(instance.context);
        }
        return instance;
    }

    @Override
    final Future<?> startProcessing(final ProcessTask task, final Filter filter, final FilterCallback listener) {
        return org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
            @Override
            public Void call() {
                VinciFilterProcessorSingleton.super.startProcessing(task, filter, listener);
                return null;
            }
        }, "", 0, "", "NETWORK", true));
    }

    @Override
    final void onProcessed(final FilterCallback listener, final byte[] data, final Filter filter, final String resultPath) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                VinciFilterProcessorSingleton.super.onProcessed(listener, data, filter, resultPath);
            }
        });
    }

    @Override
    final void onFailed(final FilterCallback listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                VinciFilterProcessorSingleton.super.onFailed(listener);
            }
        });
    }
}
