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
import ru.pelraro.woof.controller.contacts.PhoneContacts;
import ru.pelraro.woof.controller.storage.SynchronizedDaoManager;
import ru.pelraro.woof.controller.network.DownloadQueue;
import ru.pelraro.woof.controller.profile.ProfileUpdater;
import ru.pelraro.woof.controller.profile.SingletonProfileStore;
import ru.pelraro.woof.controller.recents.RecentsDao;
import ru.pelraro.woof.controller.recents.RecentsSync;
import ru.pelraro.woof.controller.snap.SnapDaoController;
import ru.pelraro.woof.dao.PhoneBookEntity;
import ru.pelraro.woof.screen.livechat.LiveChatManager;
import ru.pelraro.woof.settings.AppConfig;
import ru.pelraro.woof.storage.AppStorage;

/**
 * Singleton protocol client. Most network calls are moved onto the "WIM" executor and contact-list
 * changes onto "DAO".
 */
public final class WimController extends ProtoClient {

    private Context context_;
    private static WimController instance;

    private WimController(Context context) {
        a_2.Az();
        this.context_ = context;
    }

    public static WimController getInstanceAsync(final Context context) {
        // On this branch the instance is built and set up on the calling thread. Otherwise an
        // existing instance is returned at once and creation is handed to the helper call below.
        if (a_2.Ay()) {
            WimController imExecutor = createInstance(context);
            imExecutor.afterInject_();
            return imExecutor;
        } else {
            synchronized (WimController.class) {
                // Once an instance exists, this returns it without checking whether afterInject_
                // has already run.
                if (instance != null) {
                    return instance;
                }
            }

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
        if (instance != null) {
            return instance;
        } else {
            // The notifier is cleared during construction so nothing built here is tied to the
            // caller's view scope.
            OnViewChangedNotifier scope = OnViewChangedNotifier.replaceNotifier(null);
            synchronized (WimController.class) {
                WimController instance1 = new WimController(context.getApplicationContext());
                // Published before the fields are assigned, because HistoryController.getInstance
                // below calls back into createInstance and has to get this object back.
                instance = instance1;
                instance1.clientPreferences = new ClientPreferences(instance1.context_);
                instance1.androidExtraPns = instance1.context_.getResources().getString(R.string.android_extra_pns);
                instance1.credentialsProviderBackground = CredentialsProviderBackground.getInstance(instance1.context_);
                instance1.networkMonitor = MainThreadNetworkMonitor.getInstance(instance1.context_);
                instance1.snapDaoController = SnapDaoController.getInstance(instance1.context_);
                instance1.contactsComponent = ContactsComponent.getInstance(instance1.context_);
                instance1.phoneContactCache = PhoneContactCache.getInstance(instance1.context_);
                instance1.downloadQueue = DownloadQueue.getInstance(instance1.context_);
                instance1.filesPublisher = FilesPublisher.getInstance(instance1.context_);
                instance1.recents = RecentsDao.getInstance(instance1.context_);
                instance1.liveChatManager = LiveChatManager.createInstance(instance1.context_);

                // The pool is taken without its own setup step, which runs later in afterInject_.
                instance1.threadPool = ThreadPool_.getInstanceWithoutAfterInject_(instance1.context_);
                instance1.profileStore = SingletonProfileStore.createInstance(instance1.context_);
                instance1.appConfig = AppConfig.getInstance(instance1.context_);

                instance1.historyController = HistoryController.getInstance(instance1.context_);

                instance1.wimContext = WimContextService.getInstance(instance1.context_);

                instance1.appStorage = AppStorage.getInstance(instance1.context_);
            }
            OnViewChangedNotifier.replaceNotifier(scope);
            return instance;
        }
    }

    /**
     * Bound to the main looper, so delayed retries always run on the UI thread, whichever thread
     * asks for one.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    // Retries on the main thread after one minute
    @Override
    public void scheduleRetry() {
        // Each call posts its own callback, so N calls in a row lead to N retries of the base
        // method after 60000 ms, which is one minute.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WimController.super.scheduleRetry();
            }
        }, 60000L);
    }

    private boolean waitingForAfterInject_ = true;

    /**
     * Runs once. The flag is cleared first because the credential helpers below call back into
     * this method.
     */
    public void afterInject_()
    {
        if (waitingForAfterInject_)
        {
            waitingForAfterInject_ = false;
            {
                CredentialsProviderBackground helper_ = (CredentialsProviderBackground)credentialsProviderBackground;
                if (helper_.waitingForAfterInject_)
                {
                    helper_.waitingForAfterInject_ = false;
                    ((SingletonProfileStore)helper_.profileStore).afterInject_();
                    ((WimController)helper_.wimController).afterInject_();
                    ((ru.pelraro.woof.controller.client.AppClientInfo)helper_.appClientInfo).afterInject_();
                    {
                        // Credentials are checked only after the provider's dependencies,
                        // including this controller, have been set up.
                        CredentialsProviderImpl helper_1 = (CredentialsProviderImpl)helper_.credentialsProvider;
                        if (helper_1.waitingForAfterInject_)
                        {
                            helper_1.waitingForAfterInject_ = false;
                            ((ru.pelraro.woof.controller.client.AppClientInfo)helper_1.appClientInfo).afterInject_();
                            ((WimController)helper_1.wimController).afterInject_();

                            helper_1.ensureCredentials();
                        }
                    }
                }
            }
            ((MainThreadNetworkMonitor)networkMonitor).afterInject_();
            ((SnapDaoController)snapDaoController).afterInject_();
            ((ContactsComponent)contactsComponent).afterInject_();
            {
                PhoneContactCache helper_ = (PhoneContactCache)phoneContactCache;
                if (helper_.waitingForAfterInject_)
                {
                    helper_.waitingForAfterInject_ = false;
                    ((SynchronizedDaoManager)helper_.daoProvider).afterInject_();
                    // Contacts are reloaded only on the cache's first setup, after its DAO
                    // provider has been set up.
                    helper_.reloadContacts();
                }
            }
            ((DownloadQueue)downloadQueue).afterInject_();
            {
                FilesPublisher helper_ = (FilesPublisher)filesPublisher;
                if (helper_.waitingForAfterInject_)
                {
                    helper_.waitingForAfterInject_ = false;

                }
            }
            ((RecentsDao)recents).afterInject_();
            ((LiveChatManager)liveChatManager).afterInject_();

            ((ThreadPool_)threadPool).afterInject_();
            ((SingletonProfileStore)profileStore).afterInject_();
            ((AppConfig)appConfig).afterInject_();

            ((HistoryController)historyController).afterInject_();

            ((WimContextService)wimContext).afterInject_();

            ((AppStorage)appStorage).afterInject_();
        }
    }

    @Override
    public void requestPermitDeny(final ProtoCallback<GetPermitDenyResponse> callback) {
        a_2.a(new a_2.b_2(new Callable<Void>() {
            @Override
            public Void call() {
                WimController.super.requestPermitDeny(callback);
                return null;
            }
        }, "", 0, "", "WIM", true));
    }

    @Override
    public void uploadPhoneBook(final List<PhoneBookEntity> phoneBook, final boolean force, final OperationCallback callback) {
        a_2.a(new a_2.b_2(new Callable<Void>() {
            @Override
            public Void call() {
                WimController.super.uploadPhoneBook(phoneBook, force, callback);
                return null;
            }
        }, "", 0, "", "WIM", true));
    }

    @Override
    public void sendTyping(final String contactId, final SetTypingRequest.Typing typing, final OperationCallback callback) {
        a_2.a(new a_2.b_2(new Callable<Void>() {
            @Override
            public Void call() {
                WimController.super.sendTyping(contactId, typing, callback);
                return null;
            }
        }, "", 0, "", "WIM", true));
    }

    @Override
    public void requestContactInfo(final String contactId, final OperationCallback callback) {
        a_2.a(new a_2.b_2(new Callable<Void>() {
            @Override
            public Void call() {
                WimController.super.requestContactInfo(contactId, callback);
                return null;
            }
        }, "", 0, "", "WIM", true));
    }

    @Override
    public void updateProfile(final String contactId, final ProfileUpdater.Avatar.AvatarStatusListener listener) {
        a_2.a(new a_2.b_2(new Callable<Void>() {
            @Override
            public Void call() {
                WimController.super.updateProfile(contactId, listener);
                return null;
            }
        }, "", 0, "", "WIM", true));
    }

    @Override
    public void setBuddyFlag(final String contactId, final boolean isArchived, final OperationCallback callback) {
        a_2.a(new a_2.b_2(new Callable<Void>() {
            @Override
            public Void call() {
                WimController.super.setBuddyFlag(contactId, isArchived, callback);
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
    public void updateBuddyTime(final String contactId, final long removalTime, final OperationCallback callback) {
        a_2.a(new a_2.b_2(new Callable<Void>() {
            @Override
            public Void call() {
                WimController.super.updateBuddyTime(contactId, removalTime, callback);
                return null;
            }
        }, "", 0, "", "WIM", true));
    }

    @Override
    public void removeContact(final String contactId, final OperationCallback callback) {
        a_2.a(new a_2.b_2(new Callable<Void>() {
            @Override
            public Void call() {
                WimController.super.removeContact(contactId, callback);
                return null;
            }
        }, "", 0, "", "WIM", true));
    }

    @Override
    public void blockContact(final String contactId, final OperationCallback callback) {
        a_2.a(new a_2.b_2(new Callable<Void>() {
            @Override
            public Void call() {
                WimController.super.blockContact(contactId, callback);
                return null;
            }
        }, "", 0, "", "WIM", true));
    }

    @Override
    public void unblockContact(final String contactId, final OperationCallback callback) {
        a_2.a(new a_2.b_2(new Callable<Void>() {
            @Override
            public Void call() {
                WimController.super.unblockContact(contactId, callback);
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
    public void loadAvatar(final String uri) {
        a_2.a(new a_2.b_2(new Callable<Void>() {
            @Override
            public Void call() {
                WimController.super.loadAvatar(uri);
                return null;
            }
        }, "", 0, "", "WIM", true));
    }

    @Override
    public void syncBuddyGroups(List<BuddyGroup> list, RecentsSync.Callback callback, PhoneContacts.PhoneContactTransaction transaction) {
        // Checks that the caller is already on the "DAO" executor; unlike the methods below, this
        // one does not queue itself there.
        a_2.g();
        a_2.checkExecutor("DAO");
        super.syncBuddyGroups(list, callback, transaction);
    }

    @Override
    public void applyBuddyListDiff(final BuddyListDiffEvent event) {
        // Applied inline on "DAO", otherwise queued there so buddy-list changes stay on one
        // executor.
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

    @Override
    public void applyBuddyGroups(final List<BuddyGroup> groups) {
        // Same routing as applyBuddyListDiff.
        if (a_2.ai("", "DAO")) {
            super.applyBuddyGroups(groups);
            return;
        } else {
            a_2.a(new a_2.b_2(new Callable<Void>() {
                @Override
                public Void call() {
                    WimController.super.applyBuddyGroups(groups);
                    return null;
                }
            }, "", 0, "", "DAO", true));
            return;
        }
    }

}
