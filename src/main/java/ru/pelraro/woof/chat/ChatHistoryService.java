/*
 * Application-wide ChatHistoryManager that wires its dependencies, routes history filling and
 * loading through a_2 calls tagged "DAO", and delivers change notifications on the main thread.
 * getInstance and createInstance build the single instance from the application context and assign
 * all five dependency fields, then afterInject_ finishes each dependency and subscribes to
 * historyWatcher so cached histories are refilled when a contact or message changes. fillHistory
 * and loadHistory run the base code directly only when a_2.ai("", "DAO") is true, and otherwise
 * pass it to a_2.a wrapped in a_2.b_2. notifyHistoryChanged can be reached from any thread that
 * fills a history, so it posts to the main looper when needed.
 */
package ru.pelraro.woof.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.controller.contacts.ContactItem;
import ru.pelraro.woof.controller.contacts.NameFormatters;
import ru.pelraro.woof.controller.proto.InjectedMessageFilter;
import ru.pelraro.woof.controller.recents.RecentsDao;
import ru.pelraro.woof.dao.UiContact;

public final class ChatHistoryService extends ChatHistoryManager {

    /**
     * Read outside the lock by createInstance's first check and written only inside the class
     * lock.
     */
    private static ChatHistoryService instance;

    private Context context_;

    /**
     * True until afterInject_ has run once; later calls do nothing.
     */
    private boolean waitingForAfterInject_ = true;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private ChatHistoryService(Context context) {
        super();
        org.androidannotations.api.a_2.Az();
        context_ = context;
    }

    public static ChatHistoryService getInstance(final Context context) {
        ChatHistoryService instance;
        // When a_2.Ay() is true the instance is built and finished on the calling thread;
        // otherwise an existing instance is returned at once, and only a missing one is built
        // inside the Callable given to f.e, whose result is returned.
        if (org.androidannotations.api.a_2.Ay()) {
            instance = createInstance(context);
            instance.afterInject_();
        } else {
            synchronized (ChatHistoryService.class) {
                if (ChatHistoryService.instance != null) {
                    return ChatHistoryService.instance;
                }
            }
            instance = org.androidannotations.api.f.e(new Callable<ChatHistoryService>() {

                @Override
                public final ChatHistoryService call() {
                    ChatHistoryService i = createInstance(context);
                    i.afterInject_();
                    return i;
                }
            });
        }
        return instance;
    }

    public static ChatHistoryService createInstance(Context context) {
        // Returns the existing instance or builds one but does not call afterInject_, so
        // getInstance is the way to get a fully set up service.
        if (ChatHistoryService.instance != null) {
            return ChatHistoryService.instance;
        }
        // The current view notifier is set to null while dependencies are built, so their
        // construction registers with no enclosing view, and it is restored on both return paths.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
        synchronized (ChatHistoryService.class) {
            // The second check under the lock keeps two threads from each building an instance.
            if (ChatHistoryService.instance != null) {
                OnViewChangedNotifier.replaceNotifier(previousNotifier);
                return ChatHistoryService.instance;
            }
            // Only the application context is kept, so the singleton holds no reference to the
            // context passed in.
            instance = new ChatHistoryService(context.getApplicationContext());
            // These concrete types are the ones afterInject_ casts back to; assigning other
            // implementations would make those casts throw ClassCastException.
            instance.keyResolver = NameFormatters.createInstance_(instance.context_);
            instance.messageStore = AsyncChatDao.createInstance(instance.context_);
            instance.recentsManager = RecentsDao.getInstance(instance.context_);
            instance.serverClock = InjectedMessageFilter.createInstance(instance.context_);
            instance.historyWatcher = ChatNotifier.getInstanceUninjected(instance.context_);
        }
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        return ChatHistoryService.instance;
    }

    public final void afterInject_() {
        if (this.waitingForAfterInject_) {
            this.waitingForAfterInject_ = false;
            ((NameFormatters) keyResolver).afterInject_();
            ((AsyncChatDao) messageStore).afterInject_();
            ((RecentsDao) recentsManager).afterInject_();
            ((InjectedMessageFilter) serverClock).afterInject_();
            ((ChatNotifier) historyWatcher).afterInject_();
            // Both callbacks act only on histories already cached, so a change for an unseen
            // contact builds nothing.
            this.historyWatcher.addListener(new ChatMessageStore.ChatMessageListener() {

                @Override
                public final void onContactChanged(ContactItem item) {
                    final ContactHistory presentIfLoaded = historyCache.getIfPresent(item);
                    if (presentIfLoaded != null) {
                        // reload goes through the overridden fillHistory below, so the refill
                        // takes the same "DAO" route.
                        presentIfLoaded.reload();
                    }
                }

                @Override
                public final void onMessageChanged(ChatMessage message) {
                    // The message's contact is mapped through keyResolver to reach the cache key,
                    // whereas onContactChanged receives the key directly.
                    ContactItem key = keyResolver.getDisplayInfo(message.getContact());
                    ContactHistory chatHistory = historyCache.getIfPresent(key);
                    if (chatHistory != null) {
                        fillHistory(chatHistory);
                    }
                }
            });
        }
    }

    @Override
    public final void notifyHistoryChanged(final ContactHistory contactHistory) {
        // On the main thread listeners run before this returns; from any other thread they run
        // later on the main looper, so callers cannot rely on listeners having run.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyHistoryChanged(contactHistory);
        } else {
            mainHandler.post(new Runnable() {

                @Override
                public final void run() {
                    ChatHistoryService.super.notifyHistoryChanged(contactHistory);
                }
            });
        }
    }

    @Override
    public final void replaceMessage(final ChatMessage oldMessage, final ChatMessage newMessage) {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        super.replaceMessage(oldMessage, newMessage);
    }

    @Override
    public final void ensureLoaded(final UiContact contact) {
        // Unlike replaceMessage, checkExecutor is called here without the "DAO" tag; the base
        // method then blocks on the future returned by loadHistory below.
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor();
        super.ensureLoaded(contact);
    }

    @Override
    public final void fillHistory(final ContactHistory contactHistory) {
        // ContactHistory's constructor calls this, so a history built by the cache loader is
        // filled by the base method only on the direct branch; on the other branch it can still be
        // unloaded when the constructor returns, the case the base loadHistory reports.
        if (org.androidannotations.api.a_2.ai("", "DAO")) {
            super.fillHistory(contactHistory);
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {

                @Override
                public final Void call() {
                    ChatHistoryService.super.fillHistory(contactHistory);
                    return null;
                }
            },
                "",
                0,
                "",
                "DAO",
                true));
        }
    }

    @Override
    public final Future<?> loadHistory(final ContactItem contactItem) {
        if (org.androidannotations.api.a_2.ai("", "DAO")) {
            return super.loadHistory(contactItem);
        }
        // The Future handed back is whatever a_2.a returns, and it is what ensureLoaded waits on.
        return org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new org.androidannotations.api.a_2.c() {

            @Override
            public final Future<?> AE() {
                return ChatHistoryService.super.loadHistory(contactItem);
            }
        },
            "",
            0,
            "",
            "DAO",
            false));
    }

}
