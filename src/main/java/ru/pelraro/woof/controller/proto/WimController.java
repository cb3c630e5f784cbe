/*
 * Extends ProtoClient into a process-wide singleton that wires many collaborators and routes
 * protocol operations to executor keys. createInstance only builds and wires. afterInject_
 * finishes each collaborator once, walking nested helpers whose fields point back at this
 * controller, and getInstanceAsync combines both steps. Contact, avatar, typing, nickname and
 * push-token calls always go to a_2.a under "WIM". Buddy-list updates go under "DAO" unless a_2.ai
 * already reports that key. keepSessionAlive defers the inherited call to the main thread.
 */
package ru.pelraro.woof.controller.proto;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.Callable;

import life.o.R;

import org.androidannotations.api.a_2;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.jproto.robusto.GetPermitDenyResponse;
import ru.pelraro.jproto.wim.callbacks.AddContactCallback;
import ru.pelraro.jproto.wim.dto.ContactAddInfo;
import ru.pelraro.jproto.wim.dto.request.AvatarUploadRequest;
import ru.pelraro.jproto.wim.dto.request.SetTypingRequest;
import ru.pelraro.jproto.wim.dto.response.AvatarUploadResponse;
import ru.pelraro.jproto.wim.dto.response.events.BuddyGroup;
import ru.pelraro.jproto.wim.dto.response.events.BuddyListDiffEvent;
import ru.pelraro.util.concurrency.ThreadPool_;
import ru.pelraro.woof.controller.contacts.ContactsComponent;
import ru.pelraro.woof.controller.contacts.PhoneContactCache;
import ru.pelraro.woof.controller.contacts.SingletonPhoneContactCache;
import ru.pelraro.woof.controller.storage.SynchronizedDaoManager;
import ru.pelraro.woof.controller.network.DownloadQueue;
import ru.pelraro.woof.controller.profile.AvatarUploader;
import ru.pelraro.woof.controller.profile.SingletonProfileStore;
import ru.pelraro.woof.controller.recents.RecentsDao;
import ru.pelraro.woof.controller.recents.RecentsController;
import ru.pelraro.woof.controller.snap.SnapDaoController;
import ru.pelraro.woof.dao.PhoneBookEntity;
import ru.pelraro.woof.screen.livechat.MainThreadLiveChatManager;
import ru.pelraro.woof.mute.MainThreadMuteManager;
import ru.pelraro.woof.chatjoin.AppStorage;

public final class WimController extends ProtoClient {

    private Context context_;
    private static WimController instance;

    private WimController(Context context) {
        a_2.Az();
        this.context_ = context;
    }

    /**
     * When a_2.Ay is true the instance is created and finished on this thread; otherwise an
     * existing instance is returned as is, and only a missing one is built inside a Callable
     * passed to f.e.
     */
    public static WimController getInstanceAsync(final Context context) {
        if (a_2.Ay()) {
            WimController imExecutor = createInstance(context);
            imExecutor.afterInject_();
            return imExecutor;
        } else {
            // This lock only guards the read; creation happens in createInstance, which takes the
            // same lock again.
            synchronized (WimController.class) {
                if (instance != null) {
                    return instance;
                }
            }

            // The Callable repeats createInstance and afterInject_, and both return early if
            // another thread has already finished them.
            return org.androidannotations.api.f.e(new Callable<WimController>() {
                @Override
                public WimController call() throws Exception {
                    final WimController instance = createInstance(context);
                    instance.afterInject_();
                    return instance;
                }
            });
        }
    }

    public static WimController createInstance(Context context) {
        // Unlocked fast path; the lock below repeats the check.
        if (instance != null) {
            return instance;
        } else {
            OnViewChangedNotifier scope = OnViewChangedNotifier.replaceNotifier(null);
            synchronized (WimController.class) {
                if (instance != null) {
                    OnViewChangedNotifier.replaceNotifier(scope);
                    return instance;
                }
                WimController instance1 = new WimController(context.getApplicationContext());
                // Published before wiring because HistoryController.getInstance, called below,
                // calls back into createInstance; that inner call now returns this object at once.
                instance = instance1;
                // credentialsStore is built with new and androidExtraPns is a plain string, so
                // neither gets an afterInject_ call below.
                instance1.credentialsStore = new ClientPreferences(instance1.context_);
                instance1.androidExtraPns = instance1.context_.getResources().getString(R.string.android_extra_pns);
                instance1.robustoClient = CredentialsProviderBackground.getInstance(instance1.context_);
                instance1.reconnectPolicy = MainThreadNetworkMonitor.getInstance(instance1.context_);
                instance1.snapsController = SnapDaoController.createInstance(instance1.context_);
                instance1.chatSessionController = ContactsComponent.getInstance(instance1.context_);
                instance1.contactsDao = SingletonPhoneContactCache.getInstance(instance1.context_);
                instance1.connectionMonitor = DownloadQueue.getInstance(instance1.context_);
                instance1.recentsController = RecentsDao.getInstance(instance1.context_);
                instance1.liveChatController = MainThreadLiveChatManager.createInstance(instance1.context_);
                instance1.buddyCache = MainThreadMuteManager.getInstance(instance1.context_);

                // Taken without its after-inject step, which afterInject_ below runs along with
                // the others.
                instance1.threadPool = ThreadPool_.getInstanceWithoutAfterInject_(instance1.context_);
                instance1.profileStore = SingletonProfileStore.createInstance(instance1.context_);

                // HistoryController keeps this controller as its historyRequester, so the two
                // singletons reference each other.
                instance1.recentsHistorySync = HistoryController.getInstance(instance1.context_);

                instance1.wimContext = WimContextService.getInstance(instance1.context_);

                instance1.chatStore = AppStorage.createInstance(instance1.context_);
            }
            OnViewChangedNotifier.replaceNotifier(scope);
            return instance;
        }
    }

    /**
     * Bound to the main looper at construction, so posted work runs on the main thread whatever
     * thread calls keepSessionAlive.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    // Retries on the main thread after one minute
    @Override
    public void keepSessionAlive() {
        // Each call schedules its own delayed run and nothing cancels earlier ones, so two calls
        // within a minute lead to two inherited calls.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WimController.super.keepSessionAlive();
            }
        }, 60000L);
    }

    private boolean waitingForAfterInject_ = true;

    public void afterInject_()
    {
        if (waitingForAfterInject_)
        {
            // Cleared before any nested call: helpers below hold this controller as client and
            // api, and their afterInject_ calls on it return at once instead of recursing.
            waitingForAfterInject_ = false;
            {
                // Each nested block clears its helper's flag before touching it, so a helper
                // reached again through another path is not set up twice.
                CredentialsProviderBackground helper_ = (CredentialsProviderBackground)robustoClient;
                if (helper_.waitingForAfterInject_)
                {
                    helper_.waitingForAfterInject_ = false;
                    ((SingletonProfileStore)helper_.profileProvider).afterInject_();
                    ((WimController)helper_.client).afterInject_();
                    ((ru.pelraro.woof.controller.client.AppClientInfo)helper_.requestIdProvider).afterInject_();
                    {
                        CredentialsProviderImpl helper_1 = (CredentialsProviderImpl)helper_.credentialsProvider;
                        if (helper_1.waitingForAfterInject_)
                        {
                            helper_1.waitingForAfterInject_ = false;
                            ((ru.pelraro.woof.controller.client.AppClientInfo)helper_1.appInfo).afterInject_();
                            ((WimController)helper_1.api).afterInject_();

                            // Credentials are ensured only after the provider's appInfo and api
                            // have finished their own setup.
                            helper_1.ensureCredentials();
                        }
                    }
                }
            }
            ((MainThreadNetworkMonitor)reconnectPolicy).afterInject_();
            ((SnapDaoController)snapsController).afterInject_();
            ((ContactsComponent)chatSessionController).afterInject_();
            {
                SingletonPhoneContactCache helper_ = (SingletonPhoneContactCache)contactsDao;
                if (helper_.waitingForAfterInject_)
                {
                    helper_.waitingForAfterInject_ = false;
                    ((SynchronizedDaoManager)helper_.daoProvider).afterInject_();
                    // Contacts are reloaded only after the DAO provider has finished its setup.
                    helper_.reloadContacts();
                }
            }
            ((DownloadQueue)connectionMonitor).afterInject_();
            ((RecentsDao)recentsController).afterInject_();
            ((MainThreadLiveChatManager)liveChatController).afterInject_();
            ((MainThreadMuteManager)buddyCache).afterInject_();

            ((ThreadPool_)threadPool).afterInject_();
            ((SingletonProfileStore)profileStore).afterInject_();

            ((HistoryController)recentsHistorySync).afterInject_();

            ((WimContextService)wimContext).afterInject_();

            ((AppStorage)chatStore).afterInject_();
        }
    }

    /**
     * Like every "WIM" method below, this never runs the inherited call directly: it is wrapped in
     * a Callable, with final parameters captured, and passed to a_2.a under "WIM".
     */
    @Override
    public void requestPermitDeny(final ProtoCallback<GetPermitDenyResponse> callback) {
        a_2.a(new a_2.b_2(new Callable<Void>() {
            @Override
            public Void call() {
                // WimController.super reaches ProtoClient's implementation; calling the method
                // without super would dispatch again.
                WimController.super.requestPermitDeny(callback);
                return null;
            }
        }, "", 0, "", "WIM", true));
    }

    @Override
    public void uploadPhoneContacts(final List<PhoneBookEntity> phoneBook, final boolean force, final OperationCallback callback) {
        a_2.a(new a_2.b_2(new Callable<Void>() {
            @Override
            public Void call() {
                WimController.super.uploadPhoneContacts(phoneBook, force, callback);
                return null;
            }
        }, "", 0, "", "WIM", true));
    }

    @Override
    public void setTyping(final String contactId, final SetTypingRequest.Typing typing, final OperationCallback callback) {
        a_2.a(new a_2.b_2(new Callable<Void>() {
            @Override
            public Void call() {
                WimController.super.setTyping(contactId, typing, callback);
                return null;
            }
        }, "", 0, "", "WIM", true));
    }

    @Override
    public void updateNickname(final String contactId, final OperationCallback callback) {
        a_2.a(new a_2.b_2(new Callable<Void>() {
            @Override
            public Void call() {
                WimController.super.updateNickname(contactId, callback);
                return null;
            }
        }, "", 0, "", "WIM", true));
    }

    @Override
    public void checkNick(final String contactId, final AvatarUploader.AvatarCallbacks.AvatarStatusListener listener) {
        a_2.a(new a_2.b_2(new Callable<Void>() {
            @Override
            public Void call() {
                WimController.super.checkNick(contactId, listener);
                return null;
            }
        }, "", 0, "", "WIM", true));
    }

    @Override
    public void setBuddyMuted(final String contactId, final boolean isArchived, final OperationCallback callback) {
        a_2.a(new a_2.b_2(new Callable<Void>() {
            @Override
            public Void call() {
                WimController.super.setBuddyMuted(contactId, isArchived, callback);
                return null;
            }
        }, "", 0, "", "WIM", true));
    }

    @Override
    public void addContact(final ContactAddInfo contactAddInfo, final AddContactCallback callback) {
        a_2.a(new a_2.b_2(new Callable<Void>() {
            @Override
            public Void call() {
                WimController.super.addContact(contactAddInfo, callback);
                return null;
            }
        }, "", 0, "", "WIM", true));
    }

    @Override
    public void hideChat(final String contactId, final long removalTime, final OperationCallback callback) {
        a_2.a(new a_2.b_2(new Callable<Void>() {
            @Override
            public Void call() {
                WimController.super.hideChat(contactId, removalTime, callback);
                return null;
            }
        }, "", 0, "", "WIM", true));
    }

    @Override
    public void removeBuddy(final String contactId, final OperationCallback callback) {
        a_2.a(new a_2.b_2(new Callable<Void>() {
            @Override
            public Void call() {
                WimController.super.removeBuddy(contactId, callback);
                return null;
            }
        }, "", 0, "", "WIM", true));
    }

    @Override
    public void ignoreContact(final String contactId, final OperationCallback callback) {
        a_2.a(new a_2.b_2(new Callable<Void>() {
            @Override
            public Void call() {
                WimController.super.ignoreContact(contactId, callback);
                return null;
            }
        }, "", 0, "", "WIM", true));
    }

    @Override
    public void unignoreContact(final String contactId, final OperationCallback callback) {
        a_2.a(new a_2.b_2(new Callable<Void>() {
            @Override
            public Void call() {
                WimController.super.unignoreContact(contactId, callback);
                return null;
            }
        }, "", 0, "", "WIM", true));
    }

    @Override
    public void uploadAvatar(final AvatarUploadRequest request, final ProtoCallback<AvatarUploadResponse> callback) {
        a_2.a(new a_2.b_2(new Callable<Void>() {
            @Override
            public Void call() {
                WimController.super.uploadAvatar(request, callback);
                return null;
            }
        }, "", 0, "", "WIM", true));
    }

    @Override
    public void setPushToken(final String uri) {
        a_2.a(new a_2.b_2(new Callable<Void>() {
            @Override
            public Void call() {
                WimController.super.setPushToken(uri);
                return null;
            }
        }, "", 0, "", "WIM", true));
    }

    @Override
    public void applyBuddyGroups(List<BuddyGroup> list, RecentsController.RecentsEditor callback, PhoneContactCache.PhoneContactTransaction transaction) {
        // Unlike the other buddy-list methods this one never re-dispatches: after a_2.g and
        // a_2.checkExecutor with "DAO", the inherited method runs on the calling thread with the
        // caller's editor and transaction.
        a_2.g();
        a_2.checkExecutor("DAO");
        super.applyBuddyGroups(list, callback, transaction);
    }

    @Override
    public void applyBuddyListDiff(final BuddyListDiffEvent event) {
        // Runs in place when a_2.ai reports the "DAO" key; otherwise the same call is wrapped and
        // passed to a_2.a under "DAO", and either way nothing is returned to the caller.
        if (a_2.ai("", "DAO")) {
            super.applyBuddyListDiff(event);
            return;
        } else {
            a_2.a(new a_2.b_2(new Callable<Void>() {
                @Override
                public Void call() {
                    WimController.super.applyBuddyListDiff(event);
                    return null;
                }
            }, "", 0, "", "DAO", true));
            return;
        }
    }

    /**
     * Same direct-or-wrapped choice as applyBuddyListDiff, applied to a full list of groups.
     */
    @Override
    public void applyBuddyList(final List<BuddyGroup> groups) {
        if (a_2.ai("", "DAO")) {
            super.applyBuddyList(groups);
            return;
        } else {
            a_2.a(new a_2.b_2(new Callable<Void>() {
                @Override
                public Void call() {
                    WimController.super.applyBuddyList(groups);
                    return null;
                }
            }, "", 0, "", "DAO", true));
            return;
        }
    }

}
