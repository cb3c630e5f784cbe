/*
 * Puts application-level calls over two transports. The WIM network sends a request, blocks until
 * it answers, and the result is passed to a callback. The Robusto sender returns its results
 * through callbacks. init() builds the reconnecting network over the stored credentials and
 * registers EventHandler, which applies incoming buddy-list, IM-state, history, chat and snaps
 * events to the recents, phone-contact, mute, chat and snap stores. wimContext, reconnectPolicy,
 * profileStore, credentialsStore and robustoClient are assigned from outside and must be set
 * before init(). wimNetwork stays null until init() runs. Each started session notifies
 * sessionListeners and registers the push token.
 */
package ru.pelraro.woof.controller.proto;

import android.graphics.Rect;
import android.text.TextUtils;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;

import ru.pelraro.event.listener.Broadcaster;
import ru.pelraro.event.listener.ListenerList;
import ru.pelraro.event.listener.SynchronizedListenerList;
import ru.pelraro.event.listener.Subscription;
import ru.pelraro.jproto.dispatch.DispatchListener;
import ru.pelraro.jproto.http.UrlEncoder;
import ru.pelraro.jproto.robusto.GetChatInfoResponse;
import ru.pelraro.jproto.robusto.ReportAbuseCallback;
import ru.pelraro.jproto.robusto.methods.ReportAbuse;
import ru.pelraro.jproto.robusto.GetHistoryResponse;
import ru.pelraro.jproto.robusto.GetPermitDenyResponse;
import ru.pelraro.jproto.robusto.GetSnapHomeResponse;
import ru.pelraro.jproto.robusto.GetUserSnapsPatchResponse;
import ru.pelraro.jproto.robusto.GetUserSnapsResponse;
import ru.pelraro.jproto.robusto.RobustoCallback;
import ru.pelraro.jproto.robusto.RobustoResponse;
import ru.pelraro.jproto.robusto.methods.CreateChat;
import ru.pelraro.jproto.robusto.SnapHistoryStateResponse;
import ru.pelraro.jproto.robusto.methods.GetChatInfo;
import ru.pelraro.jproto.robusto.methods.GetHistoryBatch;
import ru.pelraro.jproto.robusto.methods.GetPermitDeny;
import ru.pelraro.jproto.robusto.methods.GetSnapHome;
import ru.pelraro.jproto.robusto.methods.GetUserSnaps;
import ru.pelraro.jproto.robusto.methods.GetUserSnapsPatch;
import ru.pelraro.jproto.robusto.methods.SnapViewed;
import ru.pelraro.jproto.wim.Credentials;
import ru.pelraro.jproto.wim.WimContext;
import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.WimRequest;
import ru.pelraro.jproto.wim.WimResponse;
import ru.pelraro.jproto.wim.callbacks.AddContactCallback;
import ru.pelraro.jproto.wim.callbacks.StartSessionCallback;
import ru.pelraro.jproto.wim.callbacks.StartSessionWithTokenCallback;
import ru.pelraro.jproto.wim.dto.ContactAddInfo;
import ru.pelraro.jproto.wim.dto.Phone;
import ru.pelraro.jproto.wim.dto.PhoneType;
import ru.pelraro.jproto.wim.dto.request.AddBuddyRequest;
import ru.pelraro.jproto.wim.dto.request.AvatarUploadRequest;
import ru.pelraro.jproto.wim.dto.request.CheckNickRequest;
import ru.pelraro.jproto.wim.dto.request.CroppedAvatarUploadRequest;
import ru.pelraro.jproto.wim.dto.request.GetPresenceRequest;
import ru.pelraro.jproto.wim.dto.request.HideChatRequest;
import ru.pelraro.jproto.wim.dto.request.IgnoreContactRequest;
import ru.pelraro.jproto.wim.dto.request.MuteBuddyRequest;
import ru.pelraro.jproto.wim.dto.request.PhoneContactDescriptor;
import ru.pelraro.jproto.wim.dto.request.RemoveBuddyRequest;
import ru.pelraro.jproto.wim.dto.request.SetSessionParamRequest;
import ru.pelraro.jproto.wim.dto.request.SetTypingRequest;
import ru.pelraro.jproto.wim.dto.request.UnIgnoreContactRequest;
import ru.pelraro.jproto.wim.dto.request.UpdatePhoneContactsRequest;
import ru.pelraro.jproto.wim.dto.request.UpdateProfile;
import ru.pelraro.jproto.wim.dto.response.AddBuddyResponse;
import ru.pelraro.jproto.wim.dto.response.AvatarUploadResponse;
import ru.pelraro.jproto.wim.dto.response.GetPresenceResponse;
import ru.pelraro.jproto.wim.dto.response.StartSessionResponse;
import ru.pelraro.jproto.wim.dto.response.StartSessionWithTokenResponse;
import ru.pelraro.jproto.wim.dto.response.events.Buddy;
import ru.pelraro.jproto.wim.dto.response.events.BuddyGroup;
import ru.pelraro.jproto.wim.dto.response.events.BuddyListDiffEvent;
import ru.pelraro.jproto.wim.dto.response.events.BuddyListEvent;
import ru.pelraro.jproto.wim.dto.response.events.ChatEventData;
import ru.pelraro.jproto.wim.dto.response.events.HistDlgState;
import ru.pelraro.jproto.wim.dto.response.events.ImStateEvent;
import ru.pelraro.jproto.wim.dto.response.events.MChatEvent;
import ru.pelraro.jproto.wim.dto.response.events.SnapsEvent;
import ru.pelraro.util.ErrorReporter;
import ru.pelraro.util.concurrency.ThreadPool;
import ru.pelraro.woof.chat.HistoryRequest;
import ru.pelraro.woof.chatjoin.ChatStore;
import ru.pelraro.woof.controller.contacts.ChatSessionController;
import ru.pelraro.woof.controller.contacts.PhoneContactCache;
import ru.pelraro.woof.controller.network.EventSource;
import ru.pelraro.woof.controller.profile.AvatarUploader;
import ru.pelraro.woof.controller.profile.Profile;
import ru.pelraro.woof.controller.profile.ProfileStore;
import ru.pelraro.woof.controller.recents.RecentsController;
import ru.pelraro.woof.controller.snap.SnapAccessChecker;
import ru.pelraro.woof.dao.Contact;
import ru.pelraro.woof.dao.PhoneBookEntity;
import ru.pelraro.woof.mute.MuteManager;
import ru.pelraro.woof.screen.livechat.LiveChatManager;
import ru.pelraro.woof.util.CallbackHolder;
import ru.pelraro.woof.util.Logger;

/**
 * Application level abstractions over Proto protocol.
 */
public class ProtoClient {

    /**
     * Gets one HistoryRequest for each IM state in an onImState event, delivered through the
     * list's proxy.
     */
    public final Broadcaster<ImEventListener> imEventListeners = new ListenerList<>(ImEventListener.class);
    /**
     * Sender for Robusto methods: snaps, history, chat info, chat creation and abuse reports go
     * through it.
     */
    public ProtoRequestSender robustoClient;
    /**
     * Built by init(). Until then it is null, and only isConnected() checks for that.
     */
    public WimNetwork wimNetwork;
    public WimContext wimContext;
    /**
     * Supplies the generation counter that ReconnectingWimNetwork reads, and the connectivity
     * callbacks that init() registers for.
     */
    public NetworkMonitor reconnectPolicy;
    /**
     * Used by startSession(). On success it notifies the session listeners and registers the push
     * token; every other outcome is ignored here.
     */
    public final StartSessionCallback startSessionCallback = new StartSessionCallback() {
        @Override
        public void onSuccess(StartSessionResponse response) {
            sessionListeners.getProxy().onSessionStarted();
            setPushToken(FirebaseInstanceId.getInstance().getToken());
        }

        @Override
        public void onNotAvailable() {
        }

        @Override
        public void onLoginFailed() {
        }

        @Override
        public void onNetworkError() {
        }

        @Override
        public void onException() {
        }

        @Override
        public void onTimeout() {
        }
    };
    /**
     * removeBuddy() asks it to refresh the network state before sending.
     */
    EventSource connectionMonitor;
    /**
     * Receives the history dialog states from onHistDlgStates.
     */
    RecentsHistorySync recentsHistorySync;
    ChatSessionController chatSessionController;
    LiveChatManager liveChatController;
    /**
     * Passed as the first argument of the session-parameter request that registers the push token.
     */
    String androidExtraPns;
    RecentsController recentsController;
    SnapAccessChecker snapsController;
    /**
     * Provides the client id sent with both kinds of session start.
     */
    public ClientPreferences credentialsStore;
    /**
     * The session a token login starts tells the listeners and registers the push token, as
     * startSessionCallback does: the login request carries no push token.
     */
    private final StartSessionWithTokenCallback sessionTokenCallback = new StartSessionWithTokenCallback() {
        @Override
        public void onSuccess(StartSessionWithTokenResponse response) {
            sessionListeners.getProxy().onSessionStarted();
            setPushToken(FirebaseInstanceId.getInstance().getToken());
        }

        @Override
        public void onNetworkError() {
        }

        @Override
        public void onException() {
        }

        @Override
        public void onTimeout() {
        }
    };
    /**
     * Holds the phone contacts, whose ids start with '+'. They are queued or removed only through
     * its transactions.
     */
    PhoneContactCache contactsDao;
    ChatStore chatStore;
    /**
     * Mute state. In both buddy-list paths it is changed only through a batch started after the
     * contact transactions commit.
     */
    MuteManager buddyCache;
    public ThreadPool threadPool;
    ProfileStore profileStore;
    /**
     * Synchronized, unlike imEventListeners. addSessionListener subscribes here, and both session
     * callbacks notify through its proxy.
     */
    final Broadcaster<SessionListener> sessionListeners = new SynchronizedListenerList<>(SessionListener.class);
    /**
     * Returns the credentials of the stored profile, or null when no profile is saved. init() and
     * the connectivity listener skip starting a session on null.
     */
    public final Credentials getCredentials() {
        Profile profile = profileStore.getProfile();
        return profile == null ? null : profile.credentials;
    }

    /**
     * Sends the token only while connected; otherwise nothing is sent. An IOException is logged
     * and dropped, so the caller gets no failure signal.
     */
    public void setPushToken(String token) {
        if (wimNetwork.isConnected()) {
            try {
                SetSessionParamRequest request = new SetSessionParamRequest(androidExtraPns,
                        SetSessionParamRequest.NotificationMode.androidGCMPushNotification,
                        token);
                wimNetwork.sendRequest(request);
            } catch (IOException e) {
                Logger.logPush("{} {}", e.getClass(), e.getMessage());
            }
        }
    }

    /**
     * Returns false before init() has built the network, as well as while the network is
     * disconnected.
     */
    public final boolean isConnected() {
        return wimNetwork != null && wimNetwork.isConnected();

    }

    public final Future<?> startSessionWithToken(String pushToken, String login, String token, StartSessionWithTokenCallback callback) {
        // broadcastVarargs merges the caller's callback with sessionTokenCallback into the one
        // callback handed to the network.
        StartSessionWithTokenCallback onServerInfo =
                CallbackHolder.broadcastVarargs(StartSessionWithTokenCallback.class,
                        callback,
                        sessionTokenCallback);
        return wimNetwork.startSessionWithToken(pushToken, login, token, credentialsStore.clientId().get(), onServerInfo);
    }

    /**
     * A listener added while already connected is told at once, on the calling thread, before it
     * is subscribed. This way it still sees a session that started earlier.
     */
    public final Subscription addSessionListener(SessionListener listener) {
        if (isConnected()) {
            listener.onSessionStarted();
        }
        return sessionListeners.subscribe(listener);
    }

    /**
     * Starts a session with the stored client id; startSessionCallback handles the result.
     */
    public final void startSession() {
        wimNetwork.startSession(credentialsStore.clientId().get(), startSessionCallback);
    }

    /**
     * Applies a full buddy list. Contacts go through one recents edit and one phone-contact
     * transaction, and both are committed before the mute flags are written in their own batch.
     * The chat session controller is told it is invalidated only after all three commits.
     */
    void applyBuddyList(List<BuddyGroup> groups) {
        final RecentsController.RecentsEditor recentsEditor = recentsController.edit();
        final PhoneContactCache.PhoneContactTransaction phoneContactTransaction = contactsDao.beginTransaction();

        applyBuddyGroups(groups, recentsEditor, phoneContactTransaction);

        recentsEditor.commit();
        phoneContactTransaction.commit();

        final MuteManager.MuteBatch muteBatch = buddyCache.startBatch();
        applyMuteFlags(groups, muteBatch);
        muteBatch.commit();
        chatSessionController.notifyInvalidated();
    }

    /**
     * Splits each buddy by id. An id starting with '+' is queued as a phone contact. Any other
     * non-empty id is removed from the phone-contact transaction and passed to a chat session
     * editor. Empty or null ids are skipped. Nothing is committed here; the caller commits both.
     * Example: '+1001' is queued, while 'alice' goes to the chat sessions.
     */
    void applyBuddyGroups(List<BuddyGroup> groups, RecentsController.RecentsEditor recentsEditor, PhoneContactCache.PhoneContactTransaction phoneContactTransaction) {
        for (BuddyGroup group : groups) {
            for (Buddy buddy : group.buddies) {
                String sn = buddy.aimId;
                if (!TextUtils.isEmpty(sn)) {
                    if (sn.startsWith("+")) {
                        contactsDao.queueAdd(phoneContactTransaction, buddy);
                    } else {
                        phoneContactTransaction.removeBuddy(buddy);

                        ChatSessionController.ChatSessionEditor chatSessionEditor = recentsEditor.editChatSessions();
                        chatSessionEditor.chatSessionController.onBuddyEvent(chatSessionEditor, buddy);
                    }
                }
            }
        }
    }

    /**
     * Applies an incremental change in three passes, deleted, then created, then updated, inside
     * one recents edit and one phone-contact transaction. Mute flags follow in a separate batch
     * after both commits.
     */
    void applyBuddyListDiff(BuddyListDiffEvent event) {
        final List<BuddyGroup> created = event.getGroupsByType("created");
        final List<BuddyGroup> updated = event.getGroupsByType("updated");
        final List<BuddyGroup> deleted = event.getGroupsByType("deleted");

        final RecentsController.RecentsEditor recentsEditor = recentsController.edit();
        final PhoneContactCache.PhoneContactTransaction phoneContactCacheTransaction = contactsDao.beginTransaction();

        // Deleted phone contacts are removed within the transaction. Deleted chat contacts are
        // removed from the chat session controller at once, before any commit. A chat id with no
        // known contact is ignored.
        for (BuddyGroup group : deleted) {
            for (Buddy buddy : group.buddies) {
                if (buddy.aimId.startsWith("+")) {
                    phoneContactCacheTransaction.removeBuddy(buddy);
                } else {
                    final Contact chatEntry = chatSessionController.findContact(buddy.aimId);
                    if (chatEntry != null) {
                        chatSessionController.removeContact(chatEntry);
                    }
                }
            }
        }

        applyBuddyGroups(created, recentsEditor, phoneContactCacheTransaction);

        // Request snaps info for buddies that got to the list.
        for (BuddyGroup g : created) {
            for (Buddy c : g.buddies) {
                String sn = c.aimId;
                // Phone ids and empty ids are skipped, the same split applyBuddyGroups uses. Every
                // other created buddy gets one GetUserSnaps request, issued before the commits
                // below.
                if (!TextUtils.isEmpty(sn) && !sn.startsWith("+")) {
                    requestUserSnaps(sn);
                }
            }
        }

        applyBuddyGroups(updated, recentsEditor, phoneContactCacheTransaction);

        recentsEditor.commit();
        phoneContactCacheTransaction.commit();

        // and mutes after commit().
        final MuteManager.MuteBatch muteBatch = buddyCache.startBatch();
        // Deleted buddies are unmuted first; then created and then updated buddies take their own
        // flags.
        for (BuddyGroup group : deleted) {
            for (Buddy buddy : group.buddies) {
                muteBatch.unmute(buddy.aimId);
            }
        }

        applyMuteFlags(created, muteBatch);
        applyMuteFlags(updated, muteBatch);
        muteBatch.commit();
    }

    /**
     * A buddy counts as muted for any non-zero mute value. Mute 1 or 2 adds the id to toMute,
     * while mute 0 unmutes it.
     */
    private static void applyMuteFlags(List<BuddyGroup> groups, MuteManager.MuteBatch muteBatch) {
        for (BuddyGroup group : groups) {
            for (Buddy buddy : group.buddies) {
                final boolean isMuted = buddy.mute != 0;
                if (isMuted) {
                    muteBatch.toMute.add(buddy.aimId);
                } else {
                    muteBatch.unmute(buddy.aimId);
                }
            }
        }
    }

    /**
     * Called when the network reports new credentials. With no saved profile, the credentials are
     * not stored anywhere here.
     */
    final void updateCredentials(Credentials credentials) {
        final Profile profile = profileStore.getProfile();
        if (profile != null) {
            Profile.ProfileBuilder builder = profile.toBuilder();
            builder.credentials = credentials;
            profileStore.saveProfile(builder.build());
        }
    }

    /**
     * Returns the server host time from the network's credentials; needs init() to have run.
     */
    public final long getTimestamp() {
        return wimNetwork.credentials.getHostTimeInMillis();
    }


    /**
     * Results go to the snap controller. onFinished does nothing, so a failed request is not
     * reported onward.
     */
    public final void requestSnapHome() {
        robustoClient.sendRequest(new GetSnapHome(), new RobustoCallback<GetSnapHomeResponse>() {
            @Override
            public void onResult(GetSnapHomeResponse result) {
                snapsController.onSnapHomeLoaded(result);
            }

            @Override
            public void onFinished(boolean success) {
            }
        });
    }

    public final void requestUserSnaps(final String sn) {
        robustoClient.sendRequest(new GetUserSnaps(sn), new RobustoCallback<GetUserSnapsResponse>() {
            @Override
            public void onResult(GetUserSnapsResponse result) {
                snapsController.onUserSnapsLoaded(result);
            }

            @Override
            public void onFinished(boolean success) {
            }
        });
    }

    /**
     * The buddy id is captured for the callback because onPatchLoaded takes it alongside the
     * result.
     */
    public final void requestUserSnapsPatch(final String sn, long snapId) {
        robustoClient.sendRequest(new GetUserSnapsPatch(sn, snapId), new RobustoCallback<GetUserSnapsPatchResponse>() {
            @Override
            public void onResult(GetUserSnapsPatchResponse result) {
                snapsController.onPatchLoaded(sn, result);
            }

            @Override
            public void onFinished(boolean success) {
            }
        });
    }

    /**
     * Sends one abuse report (Robusto reportAbuse): a response is success, a failed request an
     * error.
     */
    public final void reportAbuse(ReportAbuse.Builder builder, final ReportAbuseCallback callback) {
        robustoClient.sendRequest(new ReportAbuse(builder), new RobustoCallback<RobustoResponse>() {
            @Override
            public void onResult(RobustoResponse result) {
                callback.onSuccess();
            }

            @Override
            public void onFinished(boolean cancelled) {
                callback.onError();
            }
        });
    }

    /**
     * The returned history state is reported together with the buddy it belongs to.
     */
    public final void markSnapViewed(final String buddy, long snapId) {
        robustoClient.sendRequest(new SnapViewed(buddy, snapId), new RobustoCallback<SnapHistoryStateResponse>() {
            @Override
            public void onResult(SnapHistoryStateResponse result) {
                snapsController.onHistoryStateLoaded(buddy, result);
            }

            @Override
            public void onFinished(boolean success) {
            }
        });
    }

    /**
     * Writes the session id and locale tag into the caller's builder before building, overwriting
     * any values the caller set there.
     */
    public final void requestHistory(GetHistoryBatch.Builder builder, RobustoCallback<GetHistoryResponse> callback) {
        builder.aimSid = wimNetwork.aimsid;
        builder.lang = UrlEncoder.getLocaleTag();

        final GetHistoryBatch request = new GetHistoryBatch(builder);
        robustoClient.sendRequest(request, callback);
    }

    /**
     * A non-null sn takes precedence, and the stamp is then not set. The stamp is used only when
     * sn is null. memberLimit is passed as given, including null.
     */
    public final void requestChatInfo(final String sn, final String stamp, final Integer memberLimit, final RobustoCallback<GetChatInfoResponse> callback) {
        GetChatInfo.Builder getChatInfo = new GetChatInfo.Builder();
        getChatInfo.memberLimit = memberLimit;
        if (sn != null) {
            getChatInfo.sn = sn;
        } else {
            getChatInfo.stamp = stamp;
        }
        robustoClient.sendRequest(new GetChatInfo(getChatInfo), callback);
    }

    /**
     * The chat is created in the session's name; the MChat create event that carries the returned
     * request id tells whether it was made.
     */
    public final String createChat(CreateChat.RequestParams params, RobustoCallback<RobustoResponse> callback) {
        // Overwrites any aimSid in the caller's params with the current session id.
        params.aimSid = wimNetwork.aimsid;
        return robustoClient.sendRequest(new CreateChat(params), callback);
    }

    /**
     * While disconnected, nothing is sent and the callback is not called at all.
     * sendRequestWithResult alone would have called onError2.
     */
    public final void requestPresence(String sn, ProtoCallback<GetPresenceResponse> callback) {
        if (wimNetwork.isConnected()) {
            sendRequestWithResult(new GetPresenceRequest(sn), callback);
        }
    }

    /**
     * Set sn typing
     */
    public void setTyping(String buddy, SetTypingRequest.Typing typing,
                          OperationCallback callback) {
        sendSimpleRequest(new SetTypingRequest(buddy, typing), callback);
    }

    /**
     * Mute buddy
     */
    public void setBuddyMuted(String buddy, boolean muted, OperationCallback callback) {
        sendSimpleRequest(new MuteBuddyRequest(buddy, muted), callback);
    }

    /**
     * Success requires the first result to name the id that was asked for and to have code 0. The
     * same id with another code gives onFailed. Anything else, including no results or a failed
     * request, gives onInvalid. Example: adding 'bob' with a first result whose nick is 'bob' and
     * whose code is 3 gives onFailed.
     */
    public void addContact(ContactAddInfo value, AddContactCallback callback) {
        sendRequestWithResult(new AddBuddyRequest(value), new ProtoCallback<AddBuddyResponse>() {
            @Override
            public void onError2() {
                callback.onInvalid();
            }

            @Override
            public void onResponse(AddBuddyResponse response) {
                if (!response.results.isEmpty()) {
                    AddBuddyResponse.Result result = response.results.get(0);
                    // The buddy field wins; nick is used only when buddy is null.
                    String resultSn = (result.buddy != null) ? result.buddy : result.nick;
                    if (resultSn.equals(value.getValue())) {
                        if (result.resultCode == 0) {
                            callback.onAdded();
                        } else {
                            callback.onFailed();
                        }
                        return;
                    }
                }
                callback.onInvalid();
            }
        });
    }

    public void hideChat(String buddy, long timestamp, OperationCallback callback) {
        sendSimpleRequest(new HideChatRequest(buddy, timestamp), callback);
    }

    public void ignoreContact(String buddy, OperationCallback callback) {
        sendSimpleRequest(new IgnoreContactRequest(buddy), callback);
    }

    public void unignoreContact(String buddy, OperationCallback callback) {
        sendSimpleRequest(new UnIgnoreContactRequest(buddy), callback);
    }

    /**
     * Blocks while the request runs, then maps the outcome to the listener. Success goes to
     * onStart, status 404 to onProgress and 462 to onFinish. Any other status, or an IOException,
     * goes to onError.
     */
    public void checkNick(String nick, AvatarUploader.AvatarCallbacks.AvatarStatusListener listener) {
        CheckNickRequest request = new CheckNickRequest(nick);
        try {
            WimResponse wimResponse = wimNetwork.sendRequest(request);
            if (wimResponse.isSuccess()) {
                listener.onStart(nick);
            } else if (wimResponse.getStatusCode() == 404) {
                listener.onProgress(nick);
            } else if (wimResponse.getStatusCode() == 462) {
                listener.onFinish(nick);
            } else {
                listener.onError();
            }
        } catch (IOException e) {
            listener.onError();
        }
    }

    public final void uploadCroppedAvatar(byte[] image, Rect crop, final OperationCallback callback) {
        CroppedAvatarUploadRequest.Builder builder = new CroppedAvatarUploadRequest.Builder(image);
        // A null crop sends the whole image.
        if (crop != null) {
            // Converts the Rect's edges to origin plus size: Rect(10, 20, 110, 70) becomes
            // crop(10, 20, 100, 50).
            builder.crop(crop.left, crop.top, crop.width(), crop.height());
        }
        sendRequestWithResult(builder.build(), new ProtoCallback<AvatarUploadResponse>() {
            @Override
            public void onResponse(AvatarUploadResponse response) {
                // The returned id is stored as the profile's avatar. With no saved profile the
                // callback fails, even though the server accepted the upload.
                Profile profile = profileStore.getProfile();
                if (profile != null) {
                    Profile.ProfileBuilder profileBuilder = profile.toBuilder();
                    profileBuilder.avatarExpression = response.id;
                    profileStore.saveProfile(profileBuilder.build());
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public void onError2() {
                callback.onFailure();
            }
        });
    }

    /**
     * Sends without the connected check that sendRequestWithResult makes. A non-success response
     * or an IOException reaches onError2, and the IOException is also reported.
     */
    public void uploadAvatar(AvatarUploadRequest request, final ProtoCallback<AvatarUploadResponse> callback) {
        try {
            AvatarUploadResponse response = wimNetwork.sendRequest(request);
            if (response.isSuccess()) {
                callback.onResponse(response);
            } else {
                callback.onError2();
            }
        } catch (IOException e) {
            ErrorReporter.report(e);
            callback.onError2();
        }
    }

    /**
     * Blocks on the request. The nickname is stored locally only when the server succeeds and a
     * profile exists; otherwise onFailure is called.
     */
    public void updateNickname(String nickname, final OperationCallback callback) {
        UpdateProfile request = new UpdateProfile(nickname);
        try {
            WimResponse wimResponse = wimNetwork.sendRequest(request);
            Profile profile = profileStore.getProfile();
            if (wimResponse.isSuccess() && profile != null) {
                Profile.ProfileBuilder builder = profile.toBuilder();
                builder.nickname = nickname;
                profileStore.saveProfile(builder.build());
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        } catch (IOException e) {
            callback.onFailure();
        }
    }

    public void removeBuddy(String buddy, OperationCallback callback) {
        RemoveBuddyRequest request = new RemoveBuddyRequest(buddy, (byte) 0);
        // Sends only when refreshing the network state returns true and the session is connected.
        // Otherwise, and for any outcome not accepted below, onFailure follows.
        if (connectionMonitor.updateNetworkState() && wimNetwork.isConnected()) {
            try {
                WimResponse wimResponse = wimNetwork.sendRequest(request);
                // Status 601 is accepted as success, as is a success response.
                if (wimResponse.isSuccess() || wimResponse.getStatusCode() == 601) {
                    callback.onSuccess();
                    return;
                }
            } catch (IOException e) {
                Logger.getWimLogger().error(e.getMessage(), e);
            }
        }
        callback.onFailure();
    }

    public void requestPermitDeny(final ProtoCallback<GetPermitDenyResponse> callback) {
        sendRequestWithResult(new GetPermitDeny(), callback);
    }

    /**
     * Each phone-book entry becomes one contact with a single mobile number. Lists.transform
     * returns a lazy view, so the mapping runs whenever the list is read.
     */
    public void uploadPhoneContacts(List<PhoneBookEntity> phoneBookEntries, boolean replace, OperationCallback callback) {
        List<PhoneContactDescriptor> people = Lists.transform(phoneBookEntries, new Function<PhoneBookEntity, PhoneContactDescriptor>() {
            @Override
            public PhoneContactDescriptor apply(PhoneBookEntity input) {
                Phone phone = new Phone(input.phoneNumber, PhoneType.mobile);
                return new PhoneContactDescriptor(input.name, Collections.singletonList(phone));
            }
        });
        UpdatePhoneContactsRequest request = new UpdatePhoneContactsRequest(people, replace);
        sendSimpleRequest(request, callback);
    }

    /**
     * Path for requests whose response body is not needed. When disconnected it calls onFailure
     * immediately without sending. Otherwise it blocks on the response and reports success or
     * failure, logging an IOException after onFailure.
     */
    private void sendSimpleRequest(WimRequest<?> request, OperationCallback callback) {
        if (!wimNetwork.isConnected()) {
            callback.onFailure();
            return;
        }
        try {
            WimResponse response = wimNetwork.sendRequest(request);
            if (response.isSuccess()) {
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        } catch (IOException e) {
            callback.onFailure();
            Logger.logWim("simpleRequest failed: request {}, error {}", request, e);
        }
    }

    /**
     * Same path as sendSimpleRequest, but hands the response on, cast to the type the request
     * declares. Failures of every kind go to onError2.
     */
    @SuppressWarnings("unchecked")
    public final <T extends WimResponse> void sendRequestWithResult(WimRequest<T> request, ProtoCallback<T> callback) {
        if (!wimNetwork.isConnected()) {
            callback.onError2();
            return;
        }
        try {
            WimResponse response = wimNetwork.sendRequest(request);
            if (response.isSuccess()) {
                callback.onResponse((T) response);
            } else {
                callback.onError2();
            }
        } catch (IOException e) {
            callback.onError2();
            Logger.logWim("simpleRequestWithResult failed: request {}, error {}", request, e);
        }
    }

    /**
     * Receives dispatched events and forwards each kind to the store or controller that applies
     * it.
     */
    private final class EventHandler extends DispatchListener {
        @Override
        public void onBuddyListDiff(BuddyListDiffEvent event) {
            applyBuddyListDiff(event);
        }

        @Override
        public void onBuddyList(BuddyListEvent event) {
            applyBuddyList(event.groups);
        }

        @Override
        public void onImState(ImStateEvent event) {
            // Each IM state becomes one HistoryRequest, sent to the IM listeners.
            for (ImStateEvent.StateData data : event.imStates) {
                ImEventListener listener = imEventListeners.getProxy();
                HistoryRequest.HistoryRequestBuilder builder = HistoryRequest.builder();
                builder.pageSize = data.histMsgId;
                // olderMsgId falls back to beforeHistMsgId when it is 0.
                builder.olderMsgId = data.olderMsgId == 0L ? data.beforeHistMsgId : data.olderMsgId;
                // ts is in seconds and the request wants milliseconds: a ts of 12 gives 12000.
                builder.timestamp = data.ts * 1000L;
                builder.requestId = data.getSendReqIdNumber();
                listener.onImMessage(builder.build());
            }
        }

        @Override
        public void onHistDlgStates(List<HistDlgState> states) {
            recentsHistorySync.applyHistoryStates(states);
        }

        @Override
        public void onMChat(MChatEvent event) {
            // Only create and members entries from senders ending in @chat.agent are acted on;
            // other methods match no case.
            for (ChatEventData data : event.mchats) {
                switch (data.method) {
                    case create:
                        if (data.sender.endsWith("@chat.agent")) {
                            String sendReqId;
                            // The string request id wins when it is non-empty. Otherwise the plain
                            // id is used, with "0" first turned into an empty id.
                            if (UrlEncoder.isEmpty(data.sendReqIdStr)) {
                                if (TextUtils.equals(data.sendReqId, "0")) {
                                    data.sendReqId = "";
                                }
                                sendReqId = data.sendReqId;
                            } else {
                                sendReqId = data.sendReqIdStr;
                            }
                            String pending;
                            // createdChatId is read under its own lock. Only a create whose id
                            // equals it is handled; all others are ignored.
                            synchronized (liveChatController.createdChatId) {
                                pending = liveChatController.createdChatId.get();
                            }
                            if (sendReqId.equals(pending)) {
                                // sip_code 200 passes the chat data on; any other code only
                                // signals an update.
                                if (data.sip_code == 200) {
                                    liveChatController.onChatEvent(data);
                                } else {
                                    liveChatController.onUpdated();
                                }
                            }
                        }
                        break;
                    case members:
                        // A successful members change refreshes the chat stored under the sender.
                        if (data.sender.endsWith("@chat.agent") && data.sip_code == 200) {
                            chatStore.updateChatBySn(data.sender, true);
                        }
                        break;
                }
            }
        }

        @Override
        public void onSnapsEvent(SnapsEvent event) {
            snapsController.onSnapsEvent(event);
        }
    }

    /**
     * The reconnect policy's generation, saved by ReconnectingWimNetwork before each fetch and
     * read back when a fetch fails.
     */
    int savedEventSeq = 0;

    /**
     * Builds the session over the stored credentials and hands it the event handler; connectivity
     * changes restart the session, and a logged-in profile starts it and keeps it alive.
     */
    public void init() {
        // Built first, because startSession() and the listeners registered next all use
        // wimNetwork.
        wimNetwork = new ReconnectingWimNetwork(this, wimContext, getCredentials(), new ProtoClientCredentialsListener(this));
        wimContext.getDispatcher().setListener(new ProtoClientListenerHolder(this, new EventHandler()));
        reconnectPolicy.addListener(new ProtoClientConnectivityListener(this));
        // With stored credentials the session starts right away; without them no session is
        // started here.
        if (getCredentials() != null) {
            startSession();
        }
        keepSessionAlive();
    }

    public void keepSessionAlive() {
        if (null != wimNetwork.credentials) {
            startSession();
        }
        keepSessionAlive();
    }

    /**
     * Receives one history request per entry of an IM state event.
     */
    public interface ImEventListener {

        void onImMessage(HistoryRequest request);
    }

    /**
     * Called when a session starts, or at once on subscribe if the client is already connected.
     */
    public interface SessionListener {

        void onSessionStarted();
    }

    /**
     * Outcome of requests that return no data.
     */
    public interface OperationCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Ignores both outcomes; only onFailure can be overridden.
     */
    public static class EmptyResultCallback implements OperationCallback {
        @Override
        public final void onSuccess() {
        }

        @Override
        public void onFailure() {
        }
    }

    /**
     * onResponse gets the typed response on success. onError2 covers disconnection, error statuses
     * and IO failures.
     */
    public interface ProtoCallback<T extends WimResponse> {

        void onResponse(T response);

        void onError2();
    }
}
