/*
 * Keeps one process-wide upload manager built on the application context. createInstance assigns
 * its collaborators, and afterInject_ then finishes their setup; getInstance performs both steps
 * in that order. The static instance is the shared state: createInstance fills it once under the
 * class lock, and later calls return it unchanged. Most public upload operations do not call the
 * inherited BaseUploadManager logic in their own body. Instead they place that call inside a
 * Callable and hand it off with a label such as "DAO" or "PreviewThread".
 */
package ru.pelraro.woof.controller.transfer;

import org.androidannotations.api.view.OnViewChangedNotifier;

import android.content.Context;

import com.cyrevia.fileslib.upload.UploadContext;
import com.cyrevia.fileslib.upload.dto.UploadResponse;

import java.util.List;
import java.util.concurrent.Callable;

import ru.pelraro.woof.chat.ChatAttachments;
import ru.pelraro.woof.chat.ChatManager;
import ru.pelraro.woof.chat.ChatNotifier;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.chat.message.ChatMessageStore;
import ru.pelraro.woof.controller.client.AppClientInfo;
import ru.pelraro.woof.controller.network.MaskStatsTracker;
import ru.pelraro.woof.controller.snap.SnapDaoController;
import ru.pelraro.woof.controller.profile.SingletonProfileRequestSigner;
import ru.pelraro.woof.controller.profile.SingletonProfileStore;
import ru.pelraro.woof.controller.recents.RecentsDao;
import ru.pelraro.woof.controller.storage.SynchronizedDaoManager;
import ru.pelraro.woof.controller.upload.source.SnapUploadSource;
import ru.pelraro.woof.media2.MediaCache;
import ru.pelraro.woof.dao.MediaUploadInfo;
import ru.pelraro.woof.dao.Snap;
import ru.pelraro.woof.dao.UiContact;

public final class UploadManager extends BaseUploadManager {
    /**
     * Shared singleton; set only inside the synchronized block of createInstance and not cleared
     * anywhere in this class.
     */
    private static UploadManager instance;
    /**
     * Application context captured at construction; it is copied to the inherited context field
     * and passed to every collaborator factory.
     */
    private Context context_;

    /**
     * Private, so instances come from createInstance, which passes the application context instead
     * of the context its caller held.
     */
    private UploadManager(Context context) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context;
    }

    /**
     * Returns the ready-to-use manager. On the first branch it runs createInstance and
     * afterInject_ directly. Otherwise it returns an existing instance from under the class lock,
     * or, when none exists, wraps creation plus afterInject_ in a Callable and casts the result
     * back. createInstance returns any existing instance, and afterInject_ does its work only
     * once, so repeated calls on either branch yield the same injected object.
     */
    public static UploadManager getInstance(Context context) {
        if (org.androidannotations.api.a_2.Ay()) {
            UploadManager instance_ = createInstance(context);
            instance_.afterInject_();
            return instance_;
        }
        synchronized (UploadManager.class) {
            if (instance != null) {
                return instance;
            }
        }
        // The anonymous Callable is raw, so its Object result has to be cast to UploadManager
        // here.
        return (UploadManager)org.androidannotations.api.f.e(new Callable() {
            @Override
            public Object call() {
                return loadInstance();
            }

            private UploadManager loadInstance() {
                UploadManager instance_ = createInstance(context);
                instance_.afterInject_();
                return instance_;
            }
        });
    }

    /**
     * Double-checked creation: the unlocked test returns quickly once the singleton exists, and
     * the test inside the lock stops two threads that both passed the first test from building two
     * managers. Fields are only assigned here, so afterInject_ must still be called before the
     * manager is used.
     */
    public static UploadManager createInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        // The view-change notifier is set to null while collaborators are built. The previous
        // notifier is restored on both exits, the early return inside the lock and the normal end,
        // so the caller's notifier is left as it was found.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
        synchronized (UploadManager.class) {
            if (instance != null) {
                OnViewChangedNotifier.replaceNotifier(previousNotifier);
                return instance;
            }
            // The application context is stored rather than the given one, so the long-lived
            // singleton does not hold on to the caller's activity or service context.
            instance = new UploadManager(context.getApplicationContext());
            // Each collaborator goes into an inherited field typed by its role, and afterInject_
            // casts each back to the concrete class assigned here. Changing a factory on these
            // lines therefore has to be matched by the cast there.
            instance.sessionFactory = FileUploadService.getInstance_(instance.context_);
            instance.chatController = ChatAttachments.getInstanceUninjected(instance.context_);
            instance.messageBuilderFactory = ChatMessageStore.createInstance(instance.context_);
            instance.chatMessageController = ChatNotifier.getInstanceUninjected(instance.context_);
            instance.snapRepository = SnapDaoController.createInstance(instance.context_);
            instance.profileController = SingletonProfileStore.createInstance(instance.context_);
            instance.recentsController = RecentsDao.getInstance(instance.context_);
            instance.previewBuilder = SnapComponents.getInstance(instance.context_);
            instance.messageQueue = ChatManager.buildInstance(instance.context_);
            instance.database = SynchronizedDaoManager.getInstance(instance.context_);
            instance.thumbnailCache = MediaCache.createInstance(instance.context_);
            instance.callController = AppClientInfo.getInstance(instance.context_);
            // The inherited context field receives the same application context.
            instance.context = instance.context_;
        }

        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        return instance;
    }

    /**
     * Completes setup once, since the flag makes repeat calls do nothing. The upload service is
     * finished first: its own collaborators, then a new UploadContext from its listener. That
     * happens only while the service's own flag is still set, so a service already finished
     * elsewhere is not rebuilt.
     */
    public final void afterInject_() {
        if (waitingForAfterInject_) {
            waitingForAfterInject_ = false;
            FileUploadService fileUploadService_ = (FileUploadService)sessionFactory;
            if (fileUploadService_.waitingForAfterInject_) {
                fileUploadService_.waitingForAfterInject_ = false;
                ((MediaCache)fileUploadService_.mediaStorage).afterInject_();
                ((AppClientInfo)fileUploadService_.userSession).afterInject_();
                ((SingletonProfileRequestSigner)fileUploadService_.uploadParams).afterInject_();
                ((SynchronizedDaoManager)fileUploadService_.uploadInfoSource).afterInject_();
                ((SingletonProfileStore)fileUploadService_.profileProvider).afterInject_();
                ((MaskStatsTracker)fileUploadService_.httpClientProvider).afterInject_();
                // Built last in the service block, after each of the service's collaborators has
                // had its afterInject_ call.
                fileUploadService_.uploadClient = new UploadContext(fileUploadService_.createUploadListener());
            }

            ((ChatAttachments)chatController).afterInject_();
            ((ChatMessageStore)messageBuilderFactory).afterInject_();
            ((ChatNotifier)chatMessageController).afterInject_();
            ((SnapDaoController)snapRepository).afterInject_();
            ((SingletonProfileStore)profileController).afterInject_();
            ((RecentsDao)recentsController).afterInject_();
            // SnapComponents only has its pending flag cleared; no further setup call is made on
            // it here.
            SnapComponents snapComponents_ = (SnapComponents)previewBuilder;
            if (snapComponents_.waitingForAfterInject_) {
                snapComponents_.waitingForAfterInject_ = false;
            }

            ((ChatManager)messageQueue).afterInject_();
            ((SynchronizedDaoManager)database).afterInject_();
            ((MediaCache)thumbnailCache).afterInject_();
            ((AppClientInfo)callController).afterInject_();
        }
    }

    /**
     * Starts true for each new object, so the first afterInject_ call does the work.
     */
    private boolean waitingForAfterInject_ = true;

    /**
     * The superclass upload start is wrapped in a Callable with an empty label. The list is
     * captured by reference, so changes the caller makes to it afterwards are seen whenever the
     * Callable runs.
     */
    @Override
    public final void startUpload(final MediaUploadInfo uploadInfo, final Snap snap, final List<ChatMessage> chatMessages) {
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable() {
            @Override
            public Void call() {
                UploadManager.super.startUpload(uploadInfo, snap, chatMessages);
                return null;
            }
        }, "", 0, "", "", true));
    }

    /**
     * Same hand-off as startUpload, but labelled "PreviewThread" instead of the empty label.
     */
    @Override
    public final void buildAndUpload(final MediaUploadInfo uploadInfo, final List<? extends UiContact> uploadContacts, final boolean isSnap) {
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable() {
            @Override
            public Void call() {
                UploadManager.super.buildAndUpload(uploadInfo, uploadContacts, isSnap);
                return null;
            }
        }, "", 0, "PreviewThread", "", true));
    }

    /**
     * Unlike the other operations, this runs the superclass query on the calling thread and
     * returns its list directly, after calling checkExecutor with "DAO".
     */
    @Override
    public final List<MediaUploadInfo> getPendingUploads() {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        return super.getPendingUploads();
    }

    /**
     * The one operation with two paths. When the check on "DAO" succeeds, the superclass runs
     * inline; otherwise it is wrapped and handed off with the "DAO" label, like the callbacks
     * below.
     */
    @Override
    public final void prepareUpload(final MediaUploadInfo mediaUploadInfo, final List<ChatMessage> contacts, final Snap snap) {
        if (org.androidannotations.api.a_2.ai("", "DAO")) {
            super.prepareUpload(mediaUploadInfo, contacts, snap);
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable() {
                @Override
                public Void call() {
                    UploadManager.super.prepareUpload(mediaUploadInfo, contacts, snap);
                    return null;
                }
            }, "", 0, "", "DAO", true));
        }
    }

    /**
     * Uses the same "DAO"-labelled hand-off as onItemUploaded, removeMessage and removeSnap, so
     * all four share one label.
     */
    @Override
    public final void onSnapUploaded(final Snap preview, final UploadResponse uploadResponse, final SnapUploadSource uploadSource) {
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable() {
            @Override
            public Void call() {
                UploadManager.super.onSnapUploaded(preview, uploadResponse, uploadSource);
                return null;
            }
        }, "", 0, "", "DAO", true));
    }

    @Override
    public final void onItemUploaded(final ChatMessage message, final UploadResponse uploadResponse) {
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable() {
            @Override
            public Void call() {
                UploadManager.super.onItemUploaded(message, uploadResponse);
                return null;
            }
        }, "", 0, "", "DAO", true));
    }

    @Override
    public final void removeMessage(final ChatMessage message) {
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable() {
            @Override
            public Void call() {
                UploadManager.super.removeMessage(message);
                return null;
            }
        }, "", 0, "", "DAO", true));
    }

    @Override
    public final void removeSnap(final Snap snap) {
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable() {
            @Override
            public Void call() {
                UploadManager.super.removeSnap(snap);
                return null;
            }
        }, "", 0, "", "DAO", true));
    }
}
