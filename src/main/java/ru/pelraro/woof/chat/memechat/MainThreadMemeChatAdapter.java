/*
 * Builds the chat adapter on the UI thread, wiring in its profile, message-event, expiry,
 * list-pool and history collaborators from the same context. It also moves every refreshItem call
 * onto the main thread.
 */
package ru.pelraro.woof.chat.memechat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.androidannotations.api.BackgroundExecutor;

import ru.pelraro.woof.chat.CachedMessageExpiry;
import ru.pelraro.woof.chat.ChatHistoryService;
import ru.pelraro.woof.chat.ChatStateManager;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.controller.profile.SingletonProfileStore;
import ru.pelraro.woof.util.ContactsProvider;

public final class MainThreadMemeChatAdapter extends MemeChatAdapter {
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context_;

    public static MainThreadMemeChatAdapter create(Context context) {
        MainThreadMemeChatAdapter instance_ = new MainThreadMemeChatAdapter(context);
        // These fields must be set before the adapter is attached, because subscribe and
        // applyUpdate dereference chatManager, messageEvents, profileProvider and listPool.
        instance_.profileProvider = SingletonProfileStore.createInstance(instance_.context_);
        instance_.messageEvents = ChatStateManager.buildInstance(instance_.context_);
        instance_.messageExpiryPolicy = CachedMessageExpiry.createInstance(instance_.context_);
        instance_.listPool = ContactsProvider.createInstance(instance_.context_);
        instance_.chatManager = ChatHistoryService.createInstance(instance_.context_);
        return instance_;
    }

    private MainThreadMemeChatAdapter(Context context) {
        BackgroundExecutor.checkUiThread();
        context_ = context;
    }

    @Override
    final public void refreshItem(final ChatMessage message) {
        // Unlike MainThreadGifFileLoader.notifyLoaded, this posts even when already on the main
        // thread, so the row change always reaches the observer later and never inline.
        mainHandler.post(new Runnable() {
            public void run() {
                MainThreadMemeChatAdapter.super.refreshItem(message);
            }
        });
    }
}
