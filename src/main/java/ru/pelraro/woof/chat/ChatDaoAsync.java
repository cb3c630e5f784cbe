/*
 * Keeps one process-wide ChatDaoAsync bound to the application context. getInstanceUninjected
 * builds it and fills the inherited protocol, chat-info, contact and storage fields, and
 * afterInject_ then finishes each collaborator once. Callers should use getInstance, which
 * performs both steps. Two superclass operations are rerouted: notifyChatChanged always runs later
 * on the Android main thread, and applyChatInfo either runs directly or is handed off together
 * with the "DAO" id.
 */
package ru.pelraro.woof.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.concurrent.Callable;

import ru.pelraro.jproto.robusto.GetChatInfoResponse;
import ru.pelraro.woof.controller.contacts.ContactsComponent;
import ru.pelraro.woof.controller.proto.WimController;
import ru.pelraro.woof.controller.storage.SynchronizedDaoManager;

public final class ChatDaoAsync extends ChatScreenLauncher {
    private static ChatDaoAsync instance;
    private boolean waitingForAfterInject_ = true;
    /**
     * Bound to the main looper, so every Runnable posted here runs on the main thread in the order
     * posted.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Context context_;

    private ChatDaoAsync(Context context_) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context_;
    }

    public static ChatDaoAsync getInstance(final Context context) {
        ChatDaoAsync result;
        if (org.androidannotations.api.a_2.Ay()) {
            result = getInstanceUninjected(context);
            result.afterInject_();
        } else {
            // An existing singleton is returned as is; otherwise the build-and-finish Callable is
            // passed to f.e and its result is returned.
            synchronized (ChatDaoAsync.class) {
                if (instance != null) {
                    return instance;
                }
            }
            result = org.androidannotations.api.f.e(new Callable<ChatDaoAsync>() {
                @Override
                public ChatDaoAsync call() {
                    ChatDaoAsync created = getInstanceUninjected(context);
                    created.afterInject_();
                    return created;
                }
            });
        }
        return result;
    }

    // creates the singleton and its dependencies without running afterInject_()
    public static ChatDaoAsync getInstanceUninjected(Context context) {
        ChatDaoAsync result;
        if (instance != null) {
            result = instance;
        } else {
            // The OnViewChangedNotifier is set to null while the collaborators are created and
            // restored on both exit paths.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            synchronized (ChatDaoAsync.class) {
                if (instance != null) {
                    OnViewChangedNotifier.replaceNotifier(previousNotifier);
                    return instance;
                }
                ChatDaoAsync created = new ChatDaoAsync(context.getApplicationContext());
                // Assigning instance before filling the fields lets a nested call on this thread,
                // which re-enters the lock, return this object instead of building another.
                instance = created;
                created.protoClient = WimController.createInstance(created.context_);
                created.chatInfoUpdater = InjectedChatInfoMapper.create(created.context_);
                created.chatInfoListener = InjectedChatInfoStore.getInstance(created.context_);
                created.contactRepository = ContactsComponent.createInstance(created.context_);
                created.dataProvider = SynchronizedDaoManager.getInstance(created.context_);
            }
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            result = instance;
        }
        return result;
    }

    public final void afterInject_() {
        if (waitingForAfterInject_) {
            // Cleared first so later calls skip collaborator initialisation; the casts rely on the
            // concrete types assigned in getInstanceUninjected.
            waitingForAfterInject_ = false;
            ((WimController) protoClient).afterInject_();
            ((InjectedChatInfoMapper) chatInfoUpdater).afterInject_();
            ((InjectedChatInfoStore) chatInfoListener).afterInject_();
            ((ContactsComponent) contactRepository).afterInject_();
            ((SynchronizedDaoManager) dataProvider).afterInject_();
        }
    }

    @Override
    public final void notifyChatChanged(final String chatSn) {
        // Returns at once, even on the main thread. ChatDaoAsync.super is needed because calling
        // notifyChatChanged inside the Runnable would post again through this override without
        // end.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ChatDaoAsync.super.notifyChatChanged(chatSn);
            }
        });
    }

    @Override
    public final void applyChatInfo(final GetChatInfoResponse r) {
        if (org.androidannotations.api.a_2.ai("", "DAO")) {
            super.applyChatInfo(r);
        } else {
            // The hand-off Callable calls ChatDaoAsync.super.applyChatInfo so it reaches the
            // superclass body, not this override.
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable() {
                @Override
                public Object call() {
                    ChatDaoAsync.super.applyChatInfo(r);
                    return null;
                }
            }, "", 0, "", "DAO", true));
        }
    }
}
