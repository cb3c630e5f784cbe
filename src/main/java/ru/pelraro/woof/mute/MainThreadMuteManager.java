/*
 * Process-wide MuteManager that wires its DAO manager and server client from the application
 * context in getInstance. afterInject_ must be called once afterwards to finish wiring those
 * dependencies and start loading mutes. Results that change the mute map or notify listeners, such
 * as loaded mutes, failure reverts and batch updates, are posted to the main looper. Save, delete
 * and load are wrapped in Callables handed to a_2.a with the tag "DAO". The remaining public entry
 * points call a_2.Az before delegating to MuteManager.
 */
package ru.pelraro.woof.mute;

import org.androidannotations.api.view.OnViewChangedNotifier;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.Callable;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.woof.controller.proto.WimController;
import ru.pelraro.woof.controller.storage.SynchronizedDaoManager;
import ru.pelraro.woof.dao.Mute;

/**
 * Singleton class for AA & main thread usage
 *
 */
public final class MainThreadMuteManager extends MuteManager {
    private static MainThreadMuteManager instance;
    private boolean waitingForAfterInject_ = true;

    private Context context;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private MainThreadMuteManager(Context context) {
        org.androidannotations.api.a_2.Az();
        this.context = context;
    }

    public static MainThreadMuteManager getInstance(Context context) {
        // Fast path without locking once the singleton exists.
        if (instance != null) {
            return instance;
        }
        // The notifier is cleared during construction and restored on both return paths.
        OnViewChangedNotifier previousHelper_ = OnViewChangedNotifier.replaceNotifier(null);
        synchronized (MainThreadMuteManager.class) {
            // Checked again under the lock, so two threads racing past the fast path create only
            // one instance.
            if (MainThreadMuteManager.instance != null) {
                OnViewChangedNotifier.replaceNotifier(previousHelper_);
                return MainThreadMuteManager.instance;
            }
            // The application context is stored, so the singleton does not keep a passed Activity
            // alive.
            instance = new MainThreadMuteManager(context.getApplicationContext());
            instance.dao = SynchronizedDaoManager.getInstance(instance.context);
            instance.serverApi = WimController.createInstance(instance.context);
        }
        OnViewChangedNotifier.replaceNotifier(previousHelper_);
        return instance;
    }

    public final void afterInject_() {
        // The flag makes repeated calls no-ops, so mutes are loaded only once.
        if (waitingForAfterInject_) {
            waitingForAfterInject_ = false;
            ((SynchronizedDaoManager) dao).afterInject_();
            ((WimController) serverApi).afterInject_();
            // Runs after the DAO manager and server client have finished their own injection.
            loadMutes();
        }
    }

    @Override
    public final void onMutesLoaded(final List<Mute> mutes) {
        // MuteManager.loadMutes calls this with the query result; posting means the map, the
        // loaded flag and the listeners are changed on the main thread.
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                MainThreadMuteManager.super.onMutesLoaded(mutes);
            }
        });
    }

    @Override
    public final void revertMuteOnFailure(final String contactSn, final boolean actualMuteValue) {
        // Reached from the server failure callback; the revert is posted so the map is changed on
        // the main thread.
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                MainThreadMuteManager.super.revertMuteOnFailure(contactSn, actualMuteValue);
            }
        });
    }

    @Override
    public final void updateMutes(final List<String> toMute, final List<String> toUnmute) {
        // Reached through MuteBatch.commit, so commit returns before any mute changes are applied.
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                MainThreadMuteManager.super.updateMutes(toMute, toUnmute);
            }
        });
    }

    @Override
    public final boolean isMuted(final String contactSn) {
        org.androidannotations.api.a_2.Az();
        return super.isMuted(contactSn);
    }

    @Override
    public final void addMute(final String contactSn, final boolean syncToServer) {
        org.androidannotations.api.a_2.Az();
        super.addMute(contactSn, syncToServer);
    }

    @Override
    public final void removeMute(final String contactSn, final boolean syncToServer) {
        org.androidannotations.api.a_2.Az();
        super.removeMute(contactSn, syncToServer);
    }

    @Override
    public final Subscription addListener(final MuteManager.MuteListener listener) {
        org.androidannotations.api.a_2.Az();
        return super.addListener(listener);
    }

    @Override
    public final void saveMute(final Mute mute) {
        // Called from MuteManager.addMute with the new Mute; the write is handed to a_2.a instead
        // of running inline.
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Object>() {
            public Object call() throws Exception {
                MainThreadMuteManager.super.saveMute(mute);
                return null;
            }
        }, "", 0, "", "DAO", true));
    }

    @Override
    public final void deleteMute(final Mute mute) {
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Object>() {
            public Object call() throws Exception {
                MainThreadMuteManager.super.deleteMute(mute);
                return null;
            }
        }, "", 0, "", "DAO", true));
    }

    @Override
    public final void loadMutes() {
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Object>() {
            public Object call() throws Exception {
                MainThreadMuteManager.super.loadMutes();
                return null;
            }
        }, "", 0, "", "DAO", true));
    }
}
