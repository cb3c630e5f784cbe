/*
 * A process-wide RecentsController that places its work on particular threads. Listener
 * notifications are moved onto the main thread. Synchronous edits of recents first pass a_2.g and
 * checkExecutor("DAO"), then run inline. Saves, flushes, deletes, contact changes and chat
 * messages either run inline or are wrapped in a Callable tagged "DAO" and handed to a_2.a;
 * updateRecent is always wrapped. getInstance wires ContactsProvider, SynchronizedDaoManager, an
 * UploadManager and ContactsComponent. afterInject_ completes these and subscribes to contact and
 * upload changes.
 */
package ru.pelraro.woof.controller.recents;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.jproto.wim.dto.Person;
import ru.pelraro.jproto.wim.dto.response.events.ChatEventData;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.controller.contacts.ContactsComponent;
import ru.pelraro.woof.controller.contacts.ChatSessionController;
import ru.pelraro.woof.controller.storage.SynchronizedDaoManager;
import ru.pelraro.woof.controller.transfer.BaseUploadManager;
import ru.pelraro.woof.controller.transfer.UploadManager;
import ru.pelraro.woof.dao.Contact;
import ru.pelraro.woof.dao.Recent;
import ru.pelraro.woof.profile.groupchat.GroupMember;
import ru.pelraro.woof.util.ContactsProvider;

public final class RecentsDao extends RecentsController {

    private boolean waitingForAfterInject_ = true;
    /**
     * A handler on the main looper. notifyLoaded and notifyUpdated post through it, so listener
     * callbacks run on the UI thread in the order they were posted.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private Context context_;

    private RecentsDao(android.content.Context context) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context;
    }

    public static RecentsDao getInstance(android.content.Context context) {
        // Fast path without locking; concurrent first calls may all reach the lock, where the
        // re-check lets only one construct an instance.
        if (instance != null) {
            return instance;
        }
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
        synchronized (RecentsDao.class) {
            if (RecentsDao.instance != null) {
                OnViewChangedNotifier.replaceNotifier(previousNotifier);
                return RecentsDao.instance;
            }
            // Built from the application context, so the shared instance holds no reference to the
            // caller's Context.
            instance = new RecentsDao(context.getApplicationContext());
            instance.recentsList = ContactsProvider.getInstance(instance.context_);
            instance.daoManager = SynchronizedDaoManager.getInstance(instance.context_);
            instance.uploadManager = UploadManager.createInstance(instance.context_);
            instance.contacts = ContactsComponent.getInstance(instance.context_);
        }
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        return instance;
    }

    /**
     * When a_2.Ay() is true, fetches or builds the instance on the calling thread and runs
     * afterInject_. Otherwise, an existing instance is returned as is. Only when none exists are
     * getInstance and afterInject_ wrapped in a Callable passed to f.e, and that call's result is
     * returned.
     */
    public static RecentsDao getInstanceAsync(final android.content.Context context) {
        RecentsDao $;
        if (org.androidannotations.api.a_2.Ay()) {
            $ = getInstance(context);
            $.afterInject_();
        } else {
            // This is the same class lock that getInstance assigns under, so the read sees any
            // instance stored there.
            synchronized (RecentsDao.class) {
                final RecentsDao instance_ = instance;
                if (instance_ != null) {
                    return instance_;
                }
            }
            $ = org.androidannotations.api.f.e(new Callable<RecentsDao>() {

                @Override
                public RecentsDao call() {
                    RecentsDao $ = getInstance(context);
                    $.afterInject_();
                    return $;
                }
            });
        }
        return $;
    }

    /**
     * The flag makes this run once per instance. The first call completes the four injected
     * helpers, then registers listeners on contacts and uploadManager. A repeat call returns
     * early, so the listeners are never registered twice.
     */
    public void afterInject_() {
        if (!waitingForAfterInject_) {
            return;
        }
        this.waitingForAfterInject_ = false;
        ((ContactsProvider) recentsList).afterInject_();
        ((SynchronizedDaoManager) daoManager).afterInject_();
        ((UploadManager) uploadManager).afterInject_();
        ((ContactsComponent) contacts).afterInject_();
        // Contact updates are forwarded to onContactChanged, which may defer the work under the
        // "DAO" tag. A change to the whole list only sends an update notification, which reaches
        // listeners on the main thread. Added contacts are ignored here.
        contacts.addListener(new ChatSessionController.ContactListener() {
            @Override
            public void onContactAdded(Contact contact) {
            }

            @Override
            public void onContactUpdated(Contact contact) {
                onContactChanged(contact);
            }

            @Override
            public void onContactListChanged() {
                notifyUpdated();
            }
        });
        // Only removals from the upload queue affect recents; additions and changes leave them
        // alone.
        uploadManager.addListener(new BaseUploadManager.ChangeListener() {
            @Override
            public void onItemAdded(ChatMessage message) {
            }

            @Override
            public void onItemRemoved(ChatMessage message) {
                // A finished upload (always an outgoing message) moves the chat's recent;
                // failures are ignored.
                RecentsDao.this.touchRecent(message.getContact().getKey());
            }

            @Override
            public void onItemChanged(ChatMessage chatMessage) {
            }
        });
    }

    private static RecentsDao instance;

    @Override
    public void notifyLoaded() {
        // A main-thread caller notifies at once. Any other thread posts the notification and
        // returns before listeners hear of it.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            RecentsDao.super.notifyLoaded();
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RecentsDao.super.notifyLoaded();
            }
        });
    }

    @Override
    public void notifyUpdated() {
        // The same main-thread hand-off as notifyLoaded, applied to update notifications.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            RecentsDao.super.notifyUpdated();
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RecentsDao.super.notifyUpdated();
            }
        });
    }

    @Override
    public boolean markEdited(final UiRecent recent, final ChatMessage msg) {
        // Both checks run before the base method touches the recent, and the result of super is
        // returned unchanged. The same two-call guard precedes each synchronous edit below,
        // through applyGroupChatEvent.
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        return super.markEdited(recent, msg);
    }

    @Override
    public boolean removeRecent(final UiRecent recent) {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        return super.removeRecent(recent);
    }

    @Override
    public void updateRecentKeys(final RecentsEditor batch, final String oldKey, final String newKey) {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        super.updateRecentKeys(batch, oldKey, newKey);
    }

    @Override
    public boolean markRead(final UiRecent recent) {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        return super.markRead(recent);
    }

    @Override
    public void updateRecentFlag(final RecentsEditor batch, final UiRecent recent,
                                 final boolean hidden) {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        super.updateRecentFlag(batch, recent, hidden);
    }

    @Override
    public void applyChatEvent(final RecentsEditor batch, final ChatEventData event) {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        super.applyChatEvent(batch, event);
    }

    @Override
    public void applyPersonEvent(final RecentsEditor batch, final Person p, final long startId) {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        super.applyPersonEvent(batch, p, startId);
    }

    @Override
    public void applyEvent(final RecentsEditor batch, final RecentStatus e) {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        super.applyEvent(batch, e);
    }

    @Override
    public void insertRecent(final Recent r) {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        super.insertRecent(r);
    }

    @Override
    public void applyGroupMember(final RecentsEditor batch,
                               final GroupMember member) {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        super.applyGroupMember(batch, member);
    }

    @Override
    public void applyGroupChatEvent(final RecentsEditor batch,
                                                    final RecentSummary event) {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        super.applyGroupChatEvent(batch, event);
    }

    @Override
    public void saveRecent(final Recent recent) {
        // When a_2.ai("", "DAO") is false, super.saveRecent is wrapped in a Callable tagged "DAO"
        // and given to a_2.a, and this method returns at once. When it is true, the save runs on
        // the current thread. Callers therefore can't count on the recent being stored when this
        // returns.
        if (!org.androidannotations.api.a_2.ai("", "DAO")) {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable() {

                @Override
                public Object call() {
                    RecentsDao.super.saveRecent(recent);
                    return null;
                }
            }, "", 0, "", "DAO", true));
            return;
        }
        super.saveRecent(recent);
    }

    @Override
    public void flushRecents() {
        // Same split as saveRecent, so a caller outside the tag may return before the flush has
        // run.
        if (!org.androidannotations.api.a_2.ai("", "DAO")) {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable() {

                @Override
                public Object call() {
                    RecentsDao.super.flushRecents();
                    return null;
                }
            }, "", 0, "", "DAO", true));
            return;
        }
        super.flushRecents();
    }

    @Override
    public void deleteRecents(final String[] keys, final long[] ids) {
        // The keys and ids arrays are captured by the Callable, so the caller must leave them
        // unchanged until a deferred delete has run.
        if (!org.androidannotations.api.a_2.ai("", "DAO")) {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable() {

                @Override
                public Object call() {
                    RecentsDao.super.deleteRecents(keys, ids);
                    return null;
                }
            }, "", 0, "", "DAO", true));
            return;
        }
        super.deleteRecents(keys, ids);
    }

    @Override
    public void onContactChanged(final Contact contact) {
        // Also reached from the contacts listener set up in afterInject_. The same "DAO" split as
        // saveRecent decides whether the base handler runs now or later.
        if (!org.androidannotations.api.a_2.ai("", "DAO")) {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable() {

                @Override
                public Object call() {
                    RecentsDao.super.onContactChanged(contact);
                    return null;
                }
            }, "", 0, "", "DAO", true));
            return;
        }
        super.onContactChanged(contact);
    }

    @Override
    public void applyChatMessage(final ChatMessage message) {
        // Incoming chat messages take the same route; when the call is deferred, the captured
        // message is used later.
        if (!org.androidannotations.api.a_2.ai("", "DAO")) {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable() {

                @Override
                public Object call() {
                    RecentsDao.super.applyChatMessage(message);
                    return null;
                }
            }, "", 0, "", "DAO", true));
            return;
        }
        super.applyChatMessage(message);
    }

    @Override
    public void updateRecent(final Recent recent) {
        // There is no a_2.ai check here: the update is always wrapped in a Callable tagged "DAO"
        // and passed to a_2.a, even where the methods above would run inline.
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable() {

            @Override
            public Object call() {
                RecentsDao.super.updateRecent(recent);
                return null;
            }
        }, "", 0, "", "DAO", true));
    }

}
