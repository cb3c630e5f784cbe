/*
 * Wires the promo list's pool, loader and controller from a Context and pins its entry points to
 * threads. The reload work runs as a background task, and publish is always delivered on the main
 * thread, so callers may trigger reload from any thread.
 */
package ru.pelraro.woof.screen.snap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.Callable;

import ru.pelraro.woof.ContentLoaders;
import ru.pelraro.woof.controller.snap.SnapDaoController;
import ru.pelraro.woof.util.ContactsProvider;

public final class PromoSnapList_ extends PromoSnapList {
    private Context context_;
    /**
     * Tied to the main looper at construction; publish hands the list to it when called off the
     * main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private PromoSnapList_(Context context) {
        org.androidannotations.api.a_2.Az();
        context_ = context;
        init_();
    }

    public static PromoSnapList_ create(Context context) {
        return new PromoSnapList_(context);
    }

    private void init_() {
        listPool = ContactsProvider.createInstance(context_);
        snapLoader = ContentLoaders.getLoader(context_);
        snapController = SnapDaoController.createInstance(context_);
    }

    // always delivers the list on the main thread
    @Override
    public final void publish(final List<SnapItem> list) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.publish(list);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The qualified super call reaches the base publish, so the posted run does
                    // not repeat the thread check and post once more.
                    PromoSnapList_.super.publish(list);
                }
            }

            );
        }
    }

    // runs on the serial "DAO" background executor
    @Override
    public final void reload() {
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable() {
            @Override
            public final Object call() {
                // Calling super here is required, since reload() alone would dispatch back into
                // this override and keep queuing tasks.
                PromoSnapList_.super.reload();
                return null;
            }
        }, "", 0, "", "DAO", true));
    }

}
