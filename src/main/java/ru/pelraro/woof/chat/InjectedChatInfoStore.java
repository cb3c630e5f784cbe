/*
 * Holds one process-wide ChatInfoStore bound to the application context and reroutes saveChatInfo.
 * getInstance creates the instance lazily under a class lock and wires daoHelper from
 * SynchronizedDaoManager. During creation it swaps the OnViewChangedNotifier to null and restores
 * it afterwards. afterInject_ then finishes the DAO manager once.
 */
package ru.pelraro.woof.chat;

import android.content.Context;

import java.util.concurrent.Callable;

import ru.pelraro.woof.controller.storage.SynchronizedDaoManager;
import ru.pelraro.woof.dao.ChatInfo;

public final class InjectedChatInfoStore extends ChatInfoStore {
    private static InjectedChatInfoStore instance;
    /**
     * Guards afterInject_ so the DAO manager's own afterInject_ runs at most once per instance.
     */
    private boolean waitingForAfterInject_ = true;
    private Context context_;

    private InjectedChatInfoStore(Context context) {
        org.androidannotations.api.a_2.Az();
        context_ = context;
    }
    
    public static InjectedChatInfoStore getInstance(Context context) {
        // This check is unlocked; concurrent first calls may each reach the lock, where the
        // re-check lets only the first create an instance.
        if (instance != null) {
            return instance;
        }
        // The previous notifier is restored on both exit paths below, so each return leaves it as
        // it was.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier((org.androidannotations.api.view.OnViewChangedNotifier) null);
        synchronized (InjectedChatInfoStore.class) {
            if (InjectedChatInfoStore.instance != null) {
                org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
                return InjectedChatInfoStore.instance;
            }
            // Keeping the application context means the shared instance does not hold the caller's
            // context.
            InjectedChatInfoStore created = new InjectedChatInfoStore(context.getApplicationContext());
            instance = created;
            created.daoHelper = SynchronizedDaoManager.getInstance(created.context_);
        }
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        return instance;
    }
    
    public final void afterInject_() {
        if (waitingForAfterInject_) {
            waitingForAfterInject_ = false;
            ((SynchronizedDaoManager)daoHelper).afterInject_();
        }
    }

    @Override
    public final void saveChatInfo(final ChatInfo chatInfo) {
        // When the check on the "DAO" key passes, the save runs inline. Otherwise the same
        // superclass call is wrapped in a Callable and passed to a_2.a with that key.
        if (org.androidannotations.api.a_2.ai("", "DAO")) {
            super.saveChatInfo(chatInfo);
            return;
        }
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Object>() {
            @Override
            public final Object call() {
                InjectedChatInfoStore.super.saveChatInfo(chatInfo);
                return null;
            }
        }, "", 0, "", "DAO", true));
    }
}
