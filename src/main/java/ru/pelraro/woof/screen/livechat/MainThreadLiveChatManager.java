/*
 * Keeps one app-wide LiveChatManager whose collaborators are built from the application context,
 * and moves its callbacks onto suitable threads. createInstance builds the singleton and assigns
 * the profile store, proto client, location finder and recents DAO, and afterInject_ then runs
 * their own setup once. Listener notifications run on the main thread, directly when the caller is
 * already there and posted otherwise, while chat events are routed by the "DAO" key.
 */
package ru.pelraro.woof.screen.livechat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

import ru.pelraro.jproto.wim.dto.response.events.ChatEventData;
import ru.pelraro.woof.controller.profile.SingletonProfileStore;
import ru.pelraro.woof.controller.proto.WimController;
import ru.pelraro.woof.controller.recents.RecentsDao;
import ru.pelraro.woof.editor.AsyncLocationFinder;

public final class MainThreadLiveChatManager extends LiveChatManager
{
    /**
     * The single instance, which is set inside the class lock before its collaborators are
     * assigned.
     */
    private static MainThreadLiveChatManager instance;

    /**
     * Makes afterInject_ run its setup at most once per instance.
     */
    private boolean waitingForAfterInject_ = true;

    /**
     * Bound to the main looper, so posted work runs on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private Context context_;

    private MainThreadLiveChatManager(Context context) {
        super();
        org.androidannotations.api.a_2.Az();
        context_ = context;
    }

    public static MainThreadLiveChatManager getInstance(Context context) {
        return getInstance_(context);
    }

    public static MainThreadLiveChatManager getInstance_(Context context) {
        if (org.androidannotations.api.a_2.Ay()) {
            MainThreadLiveChatManager newInstance_ = createInstance(context);
            newInstance_.afterInject_();
            return newInstance_;
        }
        // Returns the existing singleton, checked under the class lock.
        synchronized (MainThreadLiveChatManager.class) {
            if (instance != null) {
                return instance;
            }
        }

        // When there is no instance yet, creation plus afterInject_ is wrapped in a Callable and
        // passed to f.e, and its result is returned.
        return org.androidannotations.api.f.e(new Callable<MainThreadLiveChatManager>() {
            private MainThreadLiveChatManager createAndInject() {
                MainThreadLiveChatManager newInstance_ = createInstance(context);
                newInstance_.afterInject_();
                return newInstance_;
            }

            @Override
            public MainThreadLiveChatManager call() { return createAndInject(); }
        });
    }

    /**
     * Skips afterInject_, so on a fresh instance the collaborators' own setup has not run.
     */
    public static MainThreadLiveChatManager getInstanceWithoutAfterInject_(Context context) {
        return createInstance(context);
    }

    public static MainThreadLiveChatManager createInstance(Context context) {
        // Fast path without the lock; the check is repeated inside the lock because another thread
        // may create the instance in between.
        if (instance != null) {
            return instance;
        }
        // The view-change notifier is cleared during construction and restored on both exits, so
        // whatever notifier the caller had set is kept.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier((org.androidannotations.api.view.OnViewChangedNotifier) null);
        synchronized (MainThreadLiveChatManager.class) {
            if (MainThreadLiveChatManager.instance != null) {
                org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
                return MainThreadLiveChatManager.instance;
            }
            // Uses the application context, so the singleton does not keep the caller's context
            // alive.
            MainThreadLiveChatManager newInstance_ = new MainThreadLiveChatManager(context.getApplicationContext());
            instance = newInstance_;
            newInstance_.profileController = SingletonProfileStore.createInstance(newInstance_.context_);
            newInstance_.protoController = WimController.createInstance(newInstance_.context_);
            newInstance_.editorController = AsyncLocationFinder.create(newInstance_.context_);
            newInstance_.recentsController = RecentsDao.getInstance(newInstance_.context_);
        }
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        return instance;
    }

    public void afterInject_() {
        // The casts rely on createInstance having assigned these concrete types; the location
        // finder has no afterInject_ step here.
        if (waitingForAfterInject_) {
            waitingForAfterInject_ = false;
            ((SingletonProfileStore) profileController).afterInject_();
            ((WimController) protoController).afterInject_();
            ((RecentsDao) recentsController).afterInject_();
        }
    }

    @Override
    public void onUpdated() {
        // On the main thread, listeners run synchronously; from any other thread the call is
        // posted and returns before they run.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onUpdated();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MainThreadLiveChatManager.super.onUpdated();
                }
            });
        }
    }

    @Override
    public void onSenderChanged(final String sender) {
        // Uses the same main-thread hand-off as onUpdated, with the sender captured for the posted
        // task.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onSenderChanged(sender);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MainThreadLiveChatManager.super.onSenderChanged(sender);
                }
            });
        }
    }

    // Chat events are applied on the serial "DAO" background executor
    @Override
    public void onChatEvent(final ChatEventData event) {
        // When a_2.ai accepts the "DAO" key, the event is applied inline; otherwise it is wrapped
        // in a Callable and passed to a_2.a with that key.
        if (org.androidannotations.api.a_2.ai("", "DAO")) {
            super.onChatEvent(event);
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
                @Override
                public Void call() {
                    MainThreadLiveChatManager.super.onChatEvent(event);
                    return null;
                }
            }, "", 0, "", "DAO", true));
        }
    }
}
