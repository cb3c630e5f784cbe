/*
 * Keeps one process-wide chat cache bound to the application context. getInstanceUninjected builds
 * it and fills its inherited upload, contact, message and recents collaborators, and afterInject_
 * then finishes each of them once. afterInject_ also subscribes three listeners, so message-store
 * contact changes, finished recents loads and newly added uploads all flow back into chatsByKey.
 * Callers should use getInstance, which performs both steps; getInstanceUninjected alone leaves
 * the cache without listeners. updateChat either runs directly or is handed off together with the
 * "DAO" id.
 */
package ru.pelraro.woof.chat;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.concurrent.Callable;

import ru.pelraro.woof.controller.recents.RecentsDao;
import ru.pelraro.woof.controller.transfer.UploadManager;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.util.ContactsProvider;

public final class ChatAttachments extends ChatCache {
    private static ChatAttachments instance;
    /**
     * Guards afterInject_ so the collaborators are finished and the listeners registered only on
     * the first call; a second pass would subscribe duplicate listeners.
     */
    private boolean waitingForAfterInject_ = true;
    private Context context_;

    private ChatAttachments(Context context_) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context_;
    }

    public static ChatAttachments getInstance(final Context context) {
        ChatAttachments result;
        if (org.androidannotations.api.a_2.Ay()) {
            result = getInstanceUninjected(context);
            result.afterInject_();
        } else {
            // An existing singleton is returned without building anything; otherwise creation and
            // injection are wrapped in a Callable passed to f.e, whose result is returned.
            synchronized (ChatAttachments.class) {
                if (instance != null) {
                    return instance;
                }
            }
            result = org.androidannotations.api.f.e(new Callable<ChatAttachments>() {
                @Override
                public ChatAttachments call() {
                    ChatAttachments created = getInstanceUninjected(context);
                    created.afterInject_();
                    return created;
                }
            });
        }
        return result;
    }

    // creates the singleton and its dependencies without running afterInject_()
    public static ChatAttachments getInstanceUninjected(Context context) {
        ChatAttachments result;
        if (instance != null) {
            result = instance;
        } else {
            // The current OnViewChangedNotifier is swapped for null while the object is created
            // and restored on both exit paths below.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            synchronized (ChatAttachments.class) {
                if (instance != null) {
                    OnViewChangedNotifier.replaceNotifier(previousNotifier);
                    return instance;
                }
                ChatAttachments created = new ChatAttachments(context.getApplicationContext());
                // Publishing instance before the collaborators are created means a nested call on
                // the same thread, re-entering this lock, gets this object back instead of
                // building a second one.
                instance = created;
                created.chatProvider = UploadManager.createInstance(created.context_);
                created.chatFactory = AsyncChatDao.createInstance(created.context_);
                created.listPool = ContactsProvider.createInstance(created.context_);
                created.messageStore = ChatNotifier.getInstanceUninjected(created.context_);
                created.recentsStore = RecentsDao.getInstance(created.context_);
            }
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            result = instance;
        }
        return result;
    }

    public final void afterInject_() {
        if (waitingForAfterInject_) {
            waitingForAfterInject_ = false;
            ((UploadManager) chatProvider).afterInject_();
            ((AsyncChatDao) chatFactory).afterInject_();
            ((ContactsProvider) listPool).afterInject_();
            ((ChatNotifier) messageStore).afterInject_();
            ((RecentsDao) recentsStore).afterInject_();
            // Listeners are added only after every collaborator has finished its own afterInject_,
            // and each holds this cache so its callbacks update chatsByKey.
            messageStore.addListener(new ChatCacheMessageListener(this));
            recentsStore.addListener(new ChatCacheRecentsListener(this));
            chatProvider.addListener(new ChatCacheUploadListener(this));
        }
    }

    @Override
    public final void updateChat(final UiContact msg) {
        if (org.androidannotations.api.a_2.ai("", "DAO")) {
            super.updateChat(msg);
        } else {
            // ChatAttachments.super is needed inside the anonymous Callable to reach
            // ChatCache.updateChat; calling updateChat here would re-enter this override.
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable() {
                @Override
                public Object call() {
                    ChatAttachments.super.updateChat(msg);
                    return null;
                }
            }, "", 0, "", "DAO", true));
        }
    }

}
