/*
 * Keeps one shared ContactCache for chats. It builds that instance from the application context,
 * fills its collaborators, and runs their one-time afterInject_ setup. getInstance returns the
 * cached instance when one is set; otherwise it calls createInstance and then afterInject_.
 * createInstance uses double-checked locking on AsyncChatDao.class to publish the static instance
 * and assign its seven collaborator fields. The read methods run two checks, the second naming the
 * "DAO" executor, and then return the ContactCache result. requestHistory and requestBatch either
 * run the superclass method directly or wrap it in a Callable tagged "DAO".
 */
package ru.pelraro.woof.chat;

import android.content.Context;

import java.util.List;
import java.util.concurrent.Callable;

import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.chat.message.ChatMessageStore;
import ru.pelraro.woof.controller.contacts.ContactItem;
import ru.pelraro.woof.controller.profile.SingletonProfileStore;
import ru.pelraro.woof.controller.proto.HistoryController;
import ru.pelraro.woof.controller.recents.RecentsDao;
import ru.pelraro.woof.controller.storage.SynchronizedDaoManager;
import ru.pelraro.woof.dao.UiContact;

/**
 * 
 * Asynchronous singleton DAO to work with chats
 * 
 *
 */
public final class AsyncChatDao extends ContactCache {
    /**
     * Holds the application context, because the only construction passes getApplicationContext();
     * every collaborator is looked up with it.
     */
    private Context context_;

    private AsyncChatDao(Context context) {
        org.androidannotations.api.a_2.Az();

        context_ = context;
    }

    /**
     * Shared singleton, written only inside createInstance while the lock on AsyncChatDao.class is
     * held, but read there first without the lock.
     */
    private static AsyncChatDao instance;

    /**
     * Makes afterInject_ act once. Without it, a second call would register a second history
     * listener, and every change would reach idListeners twice.
     */
    private boolean waitingForAfterInject_ = true;

    /**
     * Both branches end in createInstance followed by afterInject_, unless the locked read finds
     * an instance already set. Since createInstance returns the existing singleton once it is set,
     * the first branch also yields the shared instance. The flag makes the repeated afterInject_ a
     * no-op.
     */
    public static AsyncChatDao getInstance(final Context context) {
        if (org.androidannotations.api.a_2.Ay()) {
            AsyncChatDao instance = createInstance(context);
            instance.afterInject_();
            return instance;
        } else {
            synchronized (AsyncChatDao.class) {
                final AsyncChatDao instance1 = instance;
                if (instance1 != null) {
                    return instance1;
                }
            }
            // The Callable creates and injects the instance only when the locked read found none;
            // whatever this call yields is returned to the caller.
            return org.androidannotations.api.f.e(new Callable<AsyncChatDao>() {
                @Override
                public AsyncChatDao call() {
                    AsyncChatDao instance = AsyncChatDao.createInstance(context);
                    instance.afterInject_();
                    return instance;
                }
            });
        }
    }

    /**
     * Returns the singleton without afterInject_, so the collaborators are assigned but not yet
     * set up; getInstance completes that step.
     */
    public static AsyncChatDao createInstance(Context context) {
        AsyncChatDao instance;
        if (AsyncChatDao.instance != null) {
            instance = AsyncChatDao.instance;
        } else {
            // replaceNotifier(null) returns the previous notifier, which is kept in txn_ so that
            // both exits of the locked block can put it back.
            org.androidannotations.api.view.OnViewChangedNotifier txn_ = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier((org.androidannotations.api.view.OnViewChangedNotifier) null);
            synchronized (AsyncChatDao.class) {
                // Another thread may have created the instance between the unlocked check and
                // taking the lock; without this re-check a second instance would be built and
                // would replace the first.
                if (AsyncChatDao.instance != null) {
                    // The early return must also restore the saved notifier, or the caller would
                    // be left with it cleared.
                    org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(txn_);
                    return AsyncChatDao.instance;
                }
                instance = new AsyncChatDao(context.getApplicationContext());
                AsyncChatDao.instance = instance;
                // Each collaborator comes from its class's own factory, given the application
                // context; all seven are set up later by afterInject_.
                instance.recentsManager = RecentsDao.getInstance(instance.context_);
                instance.messageFactory = ChatMessageStore.createInstance(instance.context_);
                instance.historyManager = ChatHistoryService.createInstance(instance.context_);
                instance.profileProvider = SingletonProfileStore.createInstance(instance.context_);
                instance.database = SynchronizedDaoManager.getInstance(instance.context_);
                instance.protoClient = HistoryController.getInstance(instance.context_);
                instance.historyWatcher = ChatNotifier.getInstanceUninjected(instance.context_);
            }
            org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(txn_);
            // Rereads the static field after the block; the re-check inside it means no other
            // caller replaced it meanwhile.
            instance = AsyncChatDao.instance;
        }
        return instance;
    }

    /**
     * The casts require each field to hold exactly the concrete type createInstance assigned, or a
     * ClassCastException is thrown. The listener is added only after the watcher's own
     * afterInject_ has run.
     */
    public void afterInject_() {
        if (waitingForAfterInject_) {
            waitingForAfterInject_ = false;
            ((RecentsDao)this.recentsManager).afterInject_();
            ((ChatMessageStore)this.messageFactory).afterInject_();
            ((ChatHistoryService)this.historyManager).afterInject_();
            ((SingletonProfileStore)this.profileProvider).afterInject_();
            ((SynchronizedDaoManager)this.database).afterInject_();
            ((HistoryController)this.protoClient).afterInject_();
            ((ChatNotifier)this.historyWatcher).afterInject_();
            // Stored message changes are handed on to the id listeners as the chat's key.
            this.historyWatcher.addListener(new ru.pelraro.woof.chat.ChatMessageStore.ChatMessageListener() {
                @Override
                public void onContactChanged(ContactItem item) {
                    // A contact change reports the contact's key, the same key kind that message
                    // changes report through the message's contact.
                    idListeners.getProxy().onMessageId(item.getKey());
                }

                @Override
                public void onMessageChanged(ChatMessage message) {
                    idListeners.getProxy().onMessageId(message.getContact().getKey());
                }
            });
        }
    }

    /**
     * The two checks run before any read reaches ContactCache; the same pattern guards the other
     * three read methods.
     */
    @Override
    public List<ChatMessage> getMessages(final UiContact contact) {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        return super.getMessages(contact);
    }

    @Override
    public List<ChatMessage> getMessagesBefore(final UiContact contact, final long id) {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        return super.getMessagesBefore(contact, id);
    }

    @Override
    public ChatMessage getLastMessage(final UiContact contact) {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        return super.getLastMessage(contact);
    }

    @Override
    public List<ChatMessage> getAllMessages() {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        return super.getAllMessages();
    }

    /**
     * When ai("", "DAO") is true the superclass method runs on the calling thread. Otherwise it is
     * wrapped in a Callable that returns null. AsyncChatDao.super reaches ContactCache's body;
     * calling requestHistory here would re-enter this override.
     */
    @Override
    public void requestHistory(final UiContact contact) {
        if (org.androidannotations.api.a_2.ai("", "DAO")) {
            super.requestHistory(contact);
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable() {
                @Override
                public Object call() {
                    AsyncChatDao.super.requestHistory(contact);
                    return null;
                }
            }, "", 0, "", "DAO", true));
        }
    }

    /**
     * Same dispatch as requestHistory, applied to ContactCache.requestBatch.
     */
    @Override
    public void requestBatch(final UiContact contact) {
        if (org.androidannotations.api.a_2.ai("", "DAO")) {
            super.requestBatch(contact);
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable() {
                @Override
                public Object call() {
                    AsyncChatDao.super.requestBatch(contact);
                    return null;
                }
            }, "", 0, "", "DAO", true));
        }
    }

}
