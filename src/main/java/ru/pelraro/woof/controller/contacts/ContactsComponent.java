package ru.pelraro.woof.controller.contacts;

import org.androidannotations.api.view.OnViewChangedNotifier;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

import ru.pelraro.jproto.wim.dto.response.events.Buddy;
import ru.pelraro.jproto.wim.dto.response.events.ChatEventData;
import ru.pelraro.woof.chatjoin.Chat;
import ru.pelraro.woof.controller.storage.SynchronizedDaoManager;
import ru.pelraro.woof.dao.Contact;
import ru.pelraro.woof.profile.groupchat.GroupMember;

/**
 * Process-wide contacts controller. save, delete and notifyInvalidated always reach the base class
 * on the main thread, while update and refresh run on the "DAO" executor.
 */
public final class ContactsComponent extends ChatSessionController {
    private static ContactsComponent instance;
    private boolean waitingForAfterInject_;
    private Context context_;
    private Handler mainHandler;

    private ContactsComponent(Context context) {
        this.waitingForAfterInject_ = true;
        this.mainHandler = new Handler(Looper.getMainLooper());
        org.androidannotations.api.a_2.Az();
        this.context_ = context;
    }

    /**
     * When a_2.Ay() is true, a new or cached instance is built and finished on the calling thread.
     * Otherwise an existing instance is returned under the class lock, or creation plus
     * afterInject_ is passed as a Callable to f.e.
     */
    public static ContactsComponent getInstance(final Context context) {
        if (org.androidannotations.api.a_2.Ay()) {
            final ContactsComponent contactsComponent_ = createInstance(context);
            contactsComponent_.afterInject_();
            return contactsComponent_;
        }
        synchronized (ContactsComponent.class) {
            if (instance != null) {
                return instance;
            }
        }
        return org.androidannotations.api.f.e(new Callable<ContactsComponent>() {
            @Override
            public ContactsComponent call() {
                final ContactsComponent contactsComponent_ = createInstance(context);
                contactsComponent_.afterInject_();
                return contactsComponent_;
            }
        });
    }

    /**
     * Returns the stored instance without locking. Dependencies are injected here, but
     * afterInject_ is not run, so callers that use this directly must finish the instance
     * themselves.
     */
    public static ContactsComponent createInstance(final Context context) {
        if (ContactsComponent.instance != null) {
            return ContactsComponent.instance;
        }
        final OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(null);
        synchronized (ContactsComponent.class) {
            if (ContactsComponent.instance != null) {
                OnViewChangedNotifier.replaceNotifier(previous);
                return ContactsComponent.instance;
            }
            // The application context is stored so that the singleton never holds on to an
            // Activity.
            final ContactsComponent contactsComponent_ = new ContactsComponent(context.getApplicationContext());
            // The instance is published before its dependencies are built, so a nested
            // createInstance_ call made while they are created gets this object instead of
            // building a second one.
            ContactsComponent.instance = contactsComponent_;
            contactsComponent_.daoManager = SynchronizedDaoManager.getInstance(contactsComponent_.context_);
        }
        OnViewChangedNotifier.replaceNotifier(previous);
        return ContactsComponent.instance;
    }

    /**
     * Runs at most once per instance, because the flag is cleared before any work. The repository
     * and both DAO managers are initialized before refresh, which reads through them.
     */
    public void afterInject_() {
        if (this.waitingForAfterInject_) {
            this.waitingForAfterInject_ = false;
            ((SynchronizedDaoManager) this.daoManager).afterInject_();
            this.refresh();
        }
    }

    @Override
    public void save(final Contact contact) {
        // On the main thread the save happens before this returns. From any other thread it is
        // only posted, so the caller cannot rely on it having completed.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.save(contact);
        }
        else {
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ContactsComponent.super.save(contact);
                }
            });
        }
    }

    @Override
    public void delete(final Contact contact) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.delete(contact);
        }
        else {
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ContactsComponent.super.delete(contact);
                }
            });
        }
    }

    @Override
    public void notifyInvalidated() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyInvalidated();
        }
        else {
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ContactsComponent.super.notifyInvalidated();
                }
            });
        }
    }

    @Override
    public void onChatEvent(final ChatSessionController.ChatSessionEditor eventContext, final ChatEventData chatEventData) {
        // Event handlers do not re-dispatch. They expect to be called on the "DAO" executor
        // already, unlike update and refresh.
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        super.onChatEvent(eventContext, chatEventData);
    }

    @Override
    public void onBuddyEvent(final ChatSessionController.ChatSessionEditor eventContext, final Buddy buddy) {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        super.onBuddyEvent(eventContext, buddy);
    }

    @Override
    public void onFileEvent(final ChatSessionController.ChatSessionEditor eventContext, final Chat chat) {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        super.onFileEvent(eventContext, chat);
    }

    @Override
    public void onGroupChatEvent(final ChatSessionController.ChatSessionEditor eventContext, final GroupMember groupMember) {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        super.onGroupChatEvent(eventContext, groupMember);
    }

    @Override
    public void update(final Contact contact) {
        // Already on "DAO": run inline and return, so the work is not also queued. Otherwise it is
        // queued and this returns before the update runs.
        if (org.androidannotations.api.a_2.ai("", "DAO")) {
            super.update(contact);
            return;
        }
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
            @Override
            public Void call() {
                ContactsComponent.super.update(contact);
                return null;
            }
        }, "", 0, "", "DAO", true));
    }

    @Override
    public void refresh() {
        if (org.androidannotations.api.a_2.ai("", "DAO")) {
            super.refresh();
            return;
        }
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
            @Override
            public Void call() {
                ContactsComponent.super.refresh();
                return null;
            }
        }, "", 0, "", "DAO", true));
    }
}
