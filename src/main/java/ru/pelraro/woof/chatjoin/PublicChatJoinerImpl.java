/*
 * Keeps one process-wide LiveChatJoinController built on the application context, wires its proto
 * client, chat session controller, recents store and chat store, and changes the threads that the
 * base class works on. buildInstance creates and publishes the single instance under a class lock,
 * and afterInject_ then runs each dependency's own afterInject_ once. The already-member, pending
 * and joined callbacks are always posted to the main looper, while notifyError runs inline when it
 * is already on the main thread. The pending and joined store writes are passed to a_2.a inside a
 * Callable.
 */
package ru.pelraro.woof.chatjoin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.androidannotations.api.a_2;
import org.androidannotations.api.f;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.controller.contacts.ContactsComponent;
import ru.pelraro.woof.controller.proto.WimController;
import ru.pelraro.woof.controller.recents.RecentsDao;

public final class PublicChatJoinerImpl extends LiveChatJoinController {


    /**
     * Bound to the main looper at construction, so posts from any thread run on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());


    /**
     * Volatile, so the unlocked null check in buildInstance sees a fully assigned object once it
     * is published.
     */
    private static volatile PublicChatJoinerImpl instance ;

    public static PublicChatJoinerImpl getInstance_ (final Context context) {
        // When a_2.Ay() is true, the instance is built and initialised directly in this call.
        if (a_2.Ay()) {
            PublicChatJoinerImpl instance = buildInstance(context);
            instance.afterInject_();
            return instance;
        } else {
            // Otherwise a published instance is returned as it is; only a missing one is built,
            // through f.e with a Callable doing the same build and afterInject_.
            synchronized (PublicChatJoinerImpl.class) {
                if (instance != null) {
                    return instance;
                }
            }
            return f.e(new Callable <PublicChatJoinerImpl>() {
                @Override
                public PublicChatJoinerImpl call() throws Exception {
                    PublicChatJoinerImpl instance = buildInstance(context);
                    instance.afterInject_();
                    return instance;
                }
            });
        }
    }

    /**
     * Lets the dependencies' afterInject_ run once, even though getInstance_ calls afterInject_
     * after every buildInstance, including calls that return the existing instance.
     */
    private boolean waitingForAfterInject_ = true;

    private Context context_;

    /**
     * Double-checked creation: the unlocked check serves the common case, and the second check
     * under the class lock keeps two racing threads from both building.
     */
    public static PublicChatJoinerImpl buildInstance(Context context) {
        if (instance != null) {
            return instance;
        } else {
            // The current OnViewChangedNotifier is set to null while the dependencies are built
            // and restored afterwards, so nothing built here registers view listeners with a
            // notifier the caller had active.
            OnViewChangedNotifier oldViewHelper = OnViewChangedNotifier.replaceNotifier(null);
            synchronized (PublicChatJoinerImpl.class) {
                if (instance == null) {
                    // The application context is used so the singleton does not hold the Activity
                    // or other short-lived context passed in.
                    PublicChatJoinerImpl built = new PublicChatJoinerImpl(context.getApplicationContext());
                    built.chatController = ContactsComponent.createInstance(built.context_);
                    built.recentsStore = RecentsDao.getInstance(built.context_);
                    built.chatStore = AppStorage.getInstance(built.context_);
                    built.protoClient = WimController.createInstance(built.context_);
                    // The base class reads context for its error toast.
                    built.context = built.context_;
                    // Assigned only after every field is set, so a thread that sees a non-null
                    // instance gets a fully wired object.
                    instance = built;
                }
            }
            OnViewChangedNotifier.replaceNotifier(oldViewHelper);
            return instance;
        }
    }

    private PublicChatJoinerImpl(Context context) {
        a_2.Az();
        this.context_ = context;
    }

    /**
     * Each cast relies on the field still holding the concrete type that buildInstance put there;
     * any other implementation would throw ClassCastException.
     */
    public final void afterInject_() {
        if (waitingForAfterInject_) {
            waitingForAfterInject_ = false;
            ((ContactsComponent)chatController).afterInject_();
            ((RecentsDao)recentsStore).afterInject_();
            ((AppStorage)chatStore).afterInject_();
            ((WimController)protoClient).afterInject_();
        }
    }

    /**
     * Posted even when the caller is already on the main thread, so the callback runs on a later
     * turn of the main loop rather than inside this call; notifyPending and notifyJoined work the
     * same way.
     */
    @Override
    public final void notifyAlreadyMember(final JoinCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                PublicChatJoinerImpl.super.notifyAlreadyMember(callback);
            }
        });
    }

    @Override
    public final void notifyError(final JoinCallback callback) {
        // Runs inline on the main thread and is posted otherwise, so the base class's toast and
        // onError always run on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyError(callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    PublicChatJoinerImpl.super.notifyError(callback);
                }
            });
        }
    }

    @Override
    public final void notifyPending(final JoinCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                PublicChatJoinerImpl.super.notifyPending(callback);
            }
        });
    }

    @Override
    public final void notifyJoined(final JoinCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                PublicChatJoinerImpl.super.notifyJoined(callback);
            }
        });
    }

    /**
     * The base method is run from the Callable given to a_2.a rather than being called directly.
     * It ends in notifyPending, which still goes through the override above and lands on the main
     * thread.
     */
    @Override
    public final void rememberPending(final Chat chat, final JoinCallback callback) {
        a_2.a(new a_2.b_2(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    PublicChatJoinerImpl.super.rememberPending(chat, callback);
                    return null;
                }
            }, "", 0, "", "DAO", true));
    }

    /**
     * Same hand-off as rememberPending; the final notifyJoined is posted to the main thread by its
     * override.
     */
    @Override
    public final void storeJoined(final Chat chat, final JoinCallback callback) {
        a_2.a(new a_2.b_2(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                PublicChatJoinerImpl.super.storeJoined(chat, callback);
                return null;
            }
        }, "", 0, "", "DAO", true));
    }
}
