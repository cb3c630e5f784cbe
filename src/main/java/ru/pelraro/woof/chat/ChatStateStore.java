/*
 * Keeps one shared ChatStateHolder, so every caller of getInstance sees the same ChatSession and
 * PtsMessageView list. The store is created lazily from the application context. afterInject_ only
 * clears its flag, because the store has no dependencies to finish.
 */
package ru.pelraro.woof.chat;

import android.content.Context;

import org.androidannotations.api.a_2;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.f;

import java.util.concurrent.Callable;

public final class ChatStateStore extends ChatStateHolder {
    private static ChatStateStore instance;
    private boolean waitingForAfterInject_ = true;
    private Context context_;

    private ChatStateStore(Context context) {
        a_2.Az();
        context_ = context;
    }

    public static ChatStateStore getInstance(final Context context) {
        if (a_2.Ay()) {
            ChatStateStore instance_ = buildInstance(context);
            instance_.afterInject_();
            return instance_;
        }
        synchronized (ChatStateStore.class) {
            if (instance != null) {
                return instance;
            }
        }
        return (ChatStateStore) f.e(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                ChatStateStore instance_ = buildInstance(context);
                instance_.afterInject_();
                return instance_;
            }
        });
    }

    public static ChatStateStore buildInstance(Context context) {
        if (instance != null) {
            return instance;
        } else {
            OnViewChangedNotifier rootScope = OnViewChangedNotifier.replaceNotifier((OnViewChangedNotifier) null);
            synchronized (ChatStateStore.class) {
                // This second check under the lock stops two threads that both saw null outside it
                // from creating two stores. The early return also restores the saved notifier, so
                // the swap stays balanced on every path.
                if (ChatStateStore.instance != null) {
                    OnViewChangedNotifier.replaceNotifier(rootScope);
                    return ChatStateStore.instance;
                }
                // The application context is kept, not the caller's, so the shared store does not
                // hold a short-lived context.
                instance = new ChatStateStore(context.getApplicationContext());
            }
            OnViewChangedNotifier.replaceNotifier(rootScope);
            return instance;
        }
    }

    public final void afterInject_() {
        if (waitingForAfterInject_) {
            waitingForAfterInject_ = false;
        }
    }
}
