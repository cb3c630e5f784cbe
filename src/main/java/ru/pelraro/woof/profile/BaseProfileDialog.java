/*
 * Backs a profile dialog for one chat, identified by a ChatKey, and gives subclasses final helpers
 * for sharing, member and admin lists, camera, abuse reports, block, hide, mute and contact
 * removal. init() loads the chat state and subscribes to contact and chat updates; each chat
 * change replaces chatState and then calls the onChatLoaded hook. Subscriptions from init() and
 * removeContact() go into one group. onDetach unregisters that group and unbinds the avatar. The
 * helpers read chatState.info, so init() or setChatState() must run before them.
 */
package ru.pelraro.woof.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import life.o.HostActivity;
import life.o.R;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.woof.ScreenRouter;
import ru.pelraro.woof.avatar.AvatarBinder;
import ru.pelraro.woof.avatar.AvatarImageTarget;
import ru.pelraro.woof.camera.source.CameraSource;
import ru.pelraro.woof.chat.data.ChangeLinkArgs;
import ru.pelraro.woof.chat.data.ChatDataSource;
import ru.pelraro.woof.chat.data.ChatInfoListener;
import ru.pelraro.woof.chat.data.ChatKey;
import ru.pelraro.woof.chat.ContactShareAction;
import ru.pelraro.woof.controller.contacts.ChannelController;
import ru.pelraro.woof.controller.contacts.ContactOperations;
import ru.pelraro.woof.controller.contacts.NameFormatter;
import ru.pelraro.woof.controller.recents.RecentsController2;
import ru.pelraro.woof.controller.spam.AbuseReporter;
import ru.pelraro.woof.mute.MuteStore;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.follow.FollowService;
import ru.pelraro.woof.lifecycle.ScreenPosition;
import ru.pelraro.woof.profile.groupchat.AdminListScreen;
import ru.pelraro.woof.profile.groupchat.AdminListScreen_;
import ru.pelraro.woof.profile.groupchat.MemberListScreen;
import ru.pelraro.woof.profile.groupchat.MemberListScreen_;
import ru.pelraro.woof.screen.CameraScreen;
import ru.pelraro.woof.screen.CameraScreen_;
import ru.pelraro.woof.screen.SendTargetScreen;
import ru.pelraro.woof.screen.SendTargetScreen_;
import ru.pelraro.woof.util.ListenerStubs;
import ru.pelraro.woof.util.ViewUtils;
import ru.pelraro.woof.widget.dialog.DialogContent;

@SuppressLint("ViewConstructor")
public class BaseProfileDialog extends DialogContent {

    /**
     * These collaborators are never assigned in this class, so each must be set before init() or
     * any helper that uses it runs.
     */
    ChannelController contactController;
    AbuseReporter abuseReporter;
    FollowService chatSessionProvider;
    NameFormatter contactResolver;
    AvatarBinder avatarLoader;
    RecentsController2 recentsController;
    ChatDataSource chatRepository;
    MuteStore muteStore;

    final ChatKey chatKey;
    /**
     * Stays null until init() or setChatState() runs; every helper reading chatState.info depends
     * on that.
     */
    protected ChangeLinkArgs chatState;

    /**
     * Holds the subscriptions from init() and removeContact(), so one unregister call in onDetach
     * releases them together.
     */
    Subscription listenerGroup = new Subscription();
    protected final ScreenRouter activity;
    /**
     * Starts as a ListenerStubs stub rather than null until setActionListener replaces it.
     */
    protected ProfileActionListener actionListener = ListenerStubs.stub(ProfileActionListener.class);

    public BaseProfileDialog(Context context, ChatKey chatKey) {
        super(context);
        // The context must implement ScreenRouter, because the cast throws otherwise.
        activity = (ScreenRouter)context;
        this.chatKey = chatKey;
    }

    public void setActionListener(ProfileActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Reads the current state synchronously first, so chatState is set before either listener can
     * fire.
     */
    final void init() {
        chatState = chatRepository.getState(chatKey);
        listenerGroup.add(contactController.addContactListener(new ChannelController.ContactListener() {
            @Override
            public void onContactUpdate(UiContact contact) {
                // Reacts only when the updated contact's screen name equals this chat's sn;
                // TextUtils.equals also treats two nulls as equal.
                if (TextUtils.equals(contact.getScreenName(), chatState.info.sn)) onContactDeleted();
            }

            @Override
            public void onContactError(UiContact contact) {
                Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
            }
        }));

        listenerGroup.add(chatRepository.observe(chatKey, new ChatInfoListener() {
            @Override
            public void onChatChanged(ChangeLinkArgs state) {
                // The state is stored before the hook is called, so onChatLoaded overrides see the
                // new value.
                chatState = state;
                onChatLoaded();
            }
        }));

    }

    /**
     * Empty by default; it runs after every chat change delivered to the observer registered in
     * init().
     */
    protected void onChatLoaded() {

    }

    /**
     * Kept so onDetach can unbind the same target; it is null if bindAvatar never ran.
     */
    private AvatarImageTarget avatarTarget;
    protected final void bindAvatar(ImageView avatar) {
        avatarTarget = new AvatarImageTarget(avatar);
        avatarLoader.bind(contactResolver.getContact(chatState), avatarTarget);


    }

    protected final void shareProfile() {
        final SendTargetScreen screen = SendTargetScreen_.build(getContext());
        // Rereads the state from the repository instead of using chatState, so the share text uses
        // the latest stamp.
        String uid = chatRepository.getState(chatKey).info.stamp;
        String body = getResources().getString(R.string.profile_share_text, uid);
        screen.setItem(new ContactShareAction(body), 536870912);
        // Screens are reset before the share target screen opens.
        activity.resetScreens();
        activity.openScreen(screen);
    }

    protected final void openMemberList() {
        final MemberListScreen screen = MemberListScreen_.build(getContext(), chatRepository.getState(chatKey));
        activity.openScreen(screen);
    }

    protected final void openAdminList() {
        final AdminListScreen screen = AdminListScreen_.build(getContext(), chatKey);
        activity.openScreen(screen);
    }

    protected final void reportAbuse() {
        final UiContact ui = contactResolver.getContact(chatState);
        abuseReporter.reportProfile(ui);

    }

    protected final void removeContact() {
        // On success the onContactRemoved hook runs; on error a toast is shown. The deletion is
        // keyed by chatState.info.sn.
        ContactOperations.ContactActionCallback cb = ListenerStubs.wrap(ContactOperations.ContactActionCallback.class, new ContactOperations.ContactActionCallback() {
            @Override
            public void onSuccess() {
                onContactRemoved();
            }

            @Override
            public void onError() {
                ViewUtils.showToast(getContext(), R.string.contact_remove_error);
            }
        });
        listenerGroup.add(contactController.deleteContact(chatState.info.sn, cb));
    }

    protected void onContactRemoved() {

    }

    protected final void openCamera() {
        final CameraScreen cameraScreen = CameraScreen_.build(getContext());
        cameraScreen.prepare();
        ((HostActivity)getContext()).cameraSession.setSource(CameraSource.CHAT_CAMERA);
        cameraScreen.setContact(contactResolver.getContact(chatState));
        cameraScreen.setImmediateRecording(false);
        cameraScreen.setCameraCallback(new CameraScreen.CameraCallback() {
            // The camera screen closes whether the result is true or false.
            @Override
            public void onFinished(boolean result) {
                activity.closeScreen(cameraScreen);
            }
        });

        activity.showScreen(cameraScreen, ScreenPosition.BOTTOM);
    }

    protected final void hide() {
        recentsController.hideChat(chatState.info.sn);
    }

    protected final void block() {
        final UiContact ui = contactResolver.getContact(chatState);
        contactController.blockContact(ui);
    }

    /**
     * Static and empty; the contact listener in init() calls it when the updated contact matches
     * this chat.
     */
    protected static void onContactDeleted() {

    }

    protected final void muteNotifications() {
        // Mute state is keyed by the chat's screen name, as it is in unmuteNotifications and
        // isMuted.
        muteStore.mute(chatState.info.sn);
    }

    protected final void unmuteNotifications() {
        muteStore.unmute(chatState.info.sn);
    }

    protected final boolean isMuted() {
        return muteStore.isMuted(chatState.info.sn);
    }
    /**
     * Unlike the observer in init(), this method replaces the state without calling onChatLoaded.
     */
    protected void setChatState(ChangeLinkArgs state) {
        chatState = state;
    }

    @Override
    public final void onDetach() {
        // Subscriptions are released and the avatar is unbound before the superclass detaches.
        listenerGroup.unregister();
        avatarLoader.unbind(avatarTarget);
        super.onDetach();
    }

    public interface ProfileActionListener {
        void onActionStarted();

        void onActionFinished();
    }
}
