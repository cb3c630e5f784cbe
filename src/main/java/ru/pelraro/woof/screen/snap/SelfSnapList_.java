/*
 * Wires the self list's controller, loader and pool from a Context and fixes the threads its entry
 * points run on. Reload work is sent to a background task and publish always reaches the main
 * thread, so a reload request from any thread is handled the same way.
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

public final class SelfSnapList_ extends SelfSnapList {
    private Context context_;
    /**
     * Created on the main looper with the instance; publish posts through it from other threads.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private SelfSnapList_(Context context) {
        org.androidannotations.api.a_2.Az();
        context_ = context;
        init_();
    }

    public static SelfSnapList_ create(Context context) {
        return new SelfSnapList_(context);
    }

    private void init_() {
        snapController = SnapDaoController.createInstance(context_);
        snapLoader = ContentLoaders.getLoader(context_);
        listPool = ContactsProvider.createInstance(context_);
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
                    // Targets the base publish, so the posted runnable does not re-check the
                    // thread and post again.
                    SelfSnapList_.super.publish(list);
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
                // The super call is needed because an unqualified reload() would return to this
                // override and queue tasks forever.
                SelfSnapList_.super.reload();
                return null;
            }
        }, "", 0, "", "DAO", true));
    }

}
