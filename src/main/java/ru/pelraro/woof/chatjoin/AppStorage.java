/*
 * Makes one shared ChatStore for the app, sets up its collaborators and moves its calls onto the
 * proper threads. createInstance builds the single instance from the application context, and
 * init_ fills the inherited fields. afterInject_ then finishes each collaborator once and
 * registers a contact listener, so it must follow createInstance. Loading and chats-changed
 * notifications always reach the base class on the main thread, posted through a main-looper
 * Handler when called from another thread. Storage updates and refreshes run directly when
 * a_2.ai("", "DAO") is true; otherwise they are wrapped in a Callable and handed to a_2.a with the
 * "DAO" tag.
 */
package ru.pelraro.woof.chatjoin;

import org.androidannotations.api.view.OnViewChangedNotifier;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.androidannotations.api.a_2;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import ru.pelraro.jproto.robusto.GetChatHomeResponse;
import ru.pelraro.util.concurrency.ThreadPool_;
import ru.pelraro.woof.chat.ChatDaoAsync;
import ru.pelraro.woof.chat.InjectedChatInfoMapper;
import ru.pelraro.woof.chat.InjectedChatInfoStore;
import ru.pelraro.woof.controller.contacts.ContactsComponent;
import ru.pelraro.woof.controller.proto.WimController;
import ru.pelraro.woof.controller.storage.SynchronizedDaoManager;
import ru.pelraro.woof.editor.AsyncLocationFinder;

public final class AppStorage extends ChatStore {
    private static AppStorage instance_;
    /**
     * Set to false on the first afterInject_ call, so later calls do nothing and the contact
     * listener is never added twice.
     */
    private boolean waitingForAfterInject_ = true;

    /**
     * Created with the instance; anything posted here runs on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context_;

    private AppStorage(Context context) {
        a_2.Az();
        this.context_ = context;
    }


    /**
     * When a_2.Ay() is true, it creates or reuses the instance and finishes injection on the
     * calling thread. Otherwise it returns an existing instance read under the class lock. Only
     * when there is none does it pass the create-and-inject Callable to f.e and return what that
     * yields.
     */
    public static AppStorage getInstance(final Context context) {
        if (a_2.Ay()) {
            AppStorage appStorage = createInstance(context);
            appStorage.afterInject_();
            return appStorage;
        }
        synchronized (AppStorage.class) {
            if (instance_ != null) {
                return instance_;
            }
        }
        return org.androidannotations.api.f.e(new Callable<AppStorage>() {
            @Override
            public AppStorage call() throws Exception {
                AppStorage appStorage = createInstance(context);
                appStorage.afterInject_();
                return appStorage;
            }
        });
    }


    /**
     * Double-checked creation: a quick unlocked check, then a second check under the class lock,
     * so only one instance is ever built. It does not call afterInject_, so callers must do that
     * themselves, as getInstance does.
     */
    public static AppStorage createInstance(Context context) {
        if (instance_ != null) {
            return instance_;
        }
        // The notifier in place is saved and set to null while the instance is built, then
        // restored on both exits: the early return inside the lock and the normal path.
        OnViewChangedNotifier oldScope = OnViewChangedNotifier.replaceNotifier(null);
        synchronized (AppStorage.class) {
            if (AppStorage.instance_ != null) {
                OnViewChangedNotifier.replaceNotifier(oldScope);
                return AppStorage.instance_;
            }
            // The singleton keeps the application context rather than the caller's context, so a
            // short-lived context passed in is not held for the life of the process.
            AppStorage instance = new AppStorage(context.getApplicationContext());
            instance_ = instance;
            instance.init_();
        }
        OnViewChangedNotifier.replaceNotifier(oldScope);
        return instance_;
    }


    /**
     * Each field is cast to the concrete type init_ assigned, so this only works after init_ has
     * run on this instance.
     */
    public final void afterInject_() {
        if (this.waitingForAfterInject_) {
            this.waitingForAfterInject_ = false;
            ((SynchronizedDaoManager) this.chatDatabase).afterInject_();
            ((WimController) this.protoController).afterInject_();
            ((InjectedChatInfoStore) this.chatInfoStore).afterInject_();
            ((InjectedChatInfoMapper) this.chatEventStore).afterInject_();
            ((ChatDaoAsync) this.chatSessionRegistry).afterInject_();
            ((ThreadPool_) this.threadPool).afterInject_();
            this.contactManager.afterInject_();
            this.contactManager.addListener(new ChatContactListener(this));
            this.locationProvider.costAllowed = false;
        }
    }

    /**
     * Only constructs the collaborators, some through uninjected factories; their afterInject_
     * steps wait for afterInject_ above.
     */
    private void init_() {
        this.preferences = new LivechatPreferences(this.context_);
        this.chatDatabase = SynchronizedDaoManager.getInstance(this.context_);
        this.protoController = WimController.createInstance(this.context_);
        this.chatInfoStore = InjectedChatInfoStore.getInstance(this.context_);
        this.chatEventStore = InjectedChatInfoMapper.create(this.context_);
        this.chatSessionRegistry = ChatDaoAsync.getInstanceUninjected(this.context_);
        this.threadPool = ThreadPool_.getInstanceWithoutAfterInject_(this.context_);
        this.contactManager = ContactsComponent.createInstance(this.context_);
        this.locationProvider = AsyncLocationFinder.create(this.context_);
        this.context = this.context_;
    }


    @Override
    public final void onLoadingStarted() {
        // On the main thread the base method runs at once; otherwise it is posted and runs later,
        // after this call has returned.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onLoadingStarted();
        } else {
            this.mainHandler.post(new Runnable() {
                public void run() {
                    AppStorage.super.onLoadingStarted();
                }
            });
        }
    }


    @Override
    public final void notifyChatsChanged(final List<Chat> featuredChats, final List<Chat> chats, final boolean fromCache) {
        // The lists are captured by reference, so a posted call shows them as they are when it
        // runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyChatsChanged(featuredChats, chats, fromCache);
        } else {
            this.mainHandler.post(new Runnable() {
                public void run() {
                    AppStorage.super.notifyChatsChanged(featuredChats, chats, fromCache);
                }
            });
        }
    }


    @Override
    public final void onLoadingFinished() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onLoadingFinished();
        } else {
            this.mainHandler.post(new Runnable() {
                public void run() {
                    AppStorage.super.onLoadingFinished();
                }
            });
        }
    }


    @Override
    public final void saveChat(final Chat chat) {
        // Unlike the update methods below, the write always runs on the calling thread, after
        // these two calls.
        a_2.g();
        a_2.checkExecutor("DAO");
        super.saveChat(chat);
    }


    @Override
    public final Map<String, Chat> loadChats() {
        a_2.g();
        a_2.checkExecutor("DAO");
        return super.loadChats();
    }


    @Override
    public final void updateChatBySn(final String chatSn, final boolean dismissed) {
        // Runs inline when a_2.ai("", "DAO") is true; otherwise the Callable, which returns null
        // because the method is void, is handed to a_2.a with the "DAO" tag. refreshChat,
        // updateChat and refresh use the same pattern.
        if (a_2.ai("", "DAO")) {
            super.updateChatBySn(chatSn, dismissed);
        } else {
            a_2.a(new a_2.b_2(new Callable<Void>() {
                public Void call() throws Exception {
                    AppStorage.super.updateChatBySn(chatSn, dismissed);
                    return null;
                }
            }, "", 0, "", "DAO", true));
        }
    }


    @Override
    public final void refreshChat(final Chat chat) {
        if (a_2.ai("", "DAO")) {
            super.refreshChat(chat);
        } else {
            a_2.a(new a_2.b_2(new Callable<Void>() {
                public Void call() throws Exception {
                    AppStorage.super.refreshChat(chat);
                    return null;
                }
            }, "", 0, "", "DAO", true));
        }
    }


    @Override
    public final void updateChat(final Chat chat, final boolean dismissed) {
        if (a_2.ai("", "DAO")) {
            super.updateChat(chat, dismissed);
        } else {
            a_2.a(new a_2.b_2(new Callable<Void>() {
                public Void call() throws Exception {
                    AppStorage.super.updateChat(chat, dismissed);
                    return null;
                }
            }, "", 0, "", "DAO", true));
        }
    }


    @Override
    public final void refresh() {
        if (a_2.ai("", "DAO")) {
            super.refresh();
        } else {
            a_2.a(new a_2.b_2(new Callable<Void>() {
                public Void call() throws Exception {
                    AppStorage.super.refresh();
                    return null;
                }
            }, "", 0, "", "DAO", true));
        }
    }


    @Override
    public final void onChatHomeLoaded(final GetChatHomeResponse chatResponse) {
        // Unlike the methods above, there is no inline path: the response is always wrapped and
        // handed to a_2.a.
        a_2.a(new a_2.b_2(new Callable<Void>() {
            public Void call() throws Exception {
                AppStorage.super.onChatHomeLoaded(chatResponse);
                return null;
            }
        }, "", 0, "", "DAO", true));
    }
}
