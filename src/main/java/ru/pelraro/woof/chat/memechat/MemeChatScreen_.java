/*
 * Builds a meme chat screen entirely in code and wires it to the app's shared services. The static
 * create call runs the constructor, which fills the service fields and works out the initial read
 * position, and then calls onFinishInflate. That step inflates the layout once and fires
 * onViewChanged, which looks up the child views, attaches click handlers, positions the header and
 * starts the chat: it marks it opened, requests history, loads the avatar and shows any requested
 * control panel. The view lookups must finish before initViews and everything after it, because
 * those steps dereference the found views.
 */
package ru.pelraro.woof.chat.memechat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.androidannotations.api.a_2;
import org.androidannotations.api.f;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import life.o.R;

import ru.pelraro.voip2.Voip2;
import ru.pelraro.woof.avatar.AvatarLoaders;
import ru.pelraro.woof.avatar.AvatarTarget;
import ru.pelraro.woof.camera.CameraHelper;
import ru.pelraro.woof.chat.AsyncChatDao;
import ru.pelraro.woof.chat.CachedMessageExpiry;
import ru.pelraro.woof.chat.ChatManager;
import ru.pelraro.woof.chat.ChatStateManager;
import ru.pelraro.woof.chat.ChatStateStore;
import ru.pelraro.woof.chat.ProtoTypingNotifier;
import ru.pelraro.woof.chat.ProtoTypingNotifierCreator;
import ru.pelraro.woof.chat.UnknownSenderHeader;
import ru.pelraro.woof.chat.controls.ChatControls;
import ru.pelraro.woof.chat.message.ChatMessageStore;
import ru.pelraro.woof.controller.PermissionManagerInstance;
import ru.pelraro.woof.controller.contacts.ContactsComponent;
import ru.pelraro.woof.controller.profile.SingletonProfileStore;
import ru.pelraro.woof.controller.recents.RecentsDao;
import ru.pelraro.woof.controller.recents.UiRecent;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.lifecycle.Edge;
import ru.pelraro.woof.lifecycle.OpenAndSwipeToCloseScreenContainer;
import ru.pelraro.woof.mute.RecentsNotifierImpl;
import ru.pelraro.woof.profile.GroupChatProfileScreen;
import ru.pelraro.woof.profile.GroupChatProfileScreen_;
import ru.pelraro.woof.profile.SwipeProfileScreen;
import ru.pelraro.woof.profile.SwipeProfileScreen_;
import ru.pelraro.woof.screen.tutorial.TutorialScreenInjector;
import ru.pelraro.woof.util.ResourceUtils;
import ru.pelraro.woof.util.ViewUtils;

@SuppressLint("ViewConstructor")
public final class MemeChatScreen_ extends MemeChatScreen
    implements HasViews, OnViewChangedListener
{

    private boolean inflated = false;
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Private, so instances come only from create, which also guarantees the inflate step runs.
     */
    private MemeChatScreen_(Context context, UiContact contact, boolean playReady, ChatControls.ControlType initial) {
        super(context, contact, playReady, initial);
        init_();
    }

    /**
     * A view built in code is never inflated from XML, so Android does not call onFinishInflate on
     * its own; create calls it so the layout and view bindings exist before the screen is
     * returned.
     */
    public static MemeChatScreen create(Context context, UiContact contact, boolean playReady, ChatControls.ControlType initial) {
        MemeChatScreen_ instance = new MemeChatScreen_(context, contact, playReady, initial);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // Swaps in this instance's notifier so the registration below lands on viewNotifier, and
        // keeps the previous one so it can be put back at the end of the method.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources = getContext().getResources();
        stickerControlMargin = resources.getDimensionPixelOffset(R.dimen.sticker_control_margin_from_center);
        chatControlsPaddingBottom = resources.getDimensionPixelOffset(R.dimen.chat_controls_padding_bottom);
        profileStore = SingletonProfileStore.getInstance(getContext());
        messageSender = ChatManager.getInstance(getContext());
        permissionManager = PermissionManagerInstance.getInstance(getContext());
        cameraHelper = CameraHelper.getInstance(getContext());
        tutorialScreen = TutorialScreenInjector.getInstance_(getContext());
        chatState = ChatStateStore.getInstance(getContext());
        chatHistory = ChatMessageStore.getInstance(getContext());
        contactsComponent = ContactsComponent.getInstance(getContext());
        recentsDao = RecentsDao.getInstance(getContext());
        chatStateManager = ChatStateManager.getInstance(getContext());
        Context typingContext = getContext();
        ProtoTypingNotifier notifier;
        // When a_2.Ay() is true the notifier is created directly and afterInject_ is run on it.
        // Otherwise it is obtained through f.e with a creator, and the adapter below uses the same
        // pattern.
        if (a_2.Ay()) {
            notifier = ProtoTypingNotifier.create(typingContext);
            notifier.afterInject_();
        } else {
            notifier = (ProtoTypingNotifier) f.e(new ProtoTypingNotifierCreator(typingContext));
        }
        typingNotifier = notifier;
        Context adapterContext = getContext();
        MemeChatAdapter chatAdapter;
        if (a_2.Ay()) {
            chatAdapter = MainThreadMemeChatAdapter.create(adapterContext);
        } else {
            chatAdapter = f.e(new MainThreadMemeChatAdapterCallable(adapterContext));
        }
        messagesAdapter = chatAdapter;
        typingSender = RecentsNotifierImpl.getInstance(getContext());
        avatarLoader = AvatarLoaders.getInstance(getContext());
        asyncChatDao = AsyncChatDao.getInstance(getContext());
        messageExpiry = CachedMessageExpiry.getInstance(getContext());
        // The typing notifier needs the contact before the screen can report typing for this chat.
        typingNotifier.contact = contact;
        UiRecent recent = recentsDao.getRecent(contact.getKey());
        ChatPosition position = null;
        // With no recent entry for the contact, position stays null.
        if (recent != null) {
            position = new ChatPosition(recent.recent.lastReadToSend, 0);
        }
        // initialPosition is left untouched only when skipEmptyPosition is true and a position
        // exists whose messageId is 0. For example, with skipEmptyPosition true and lastReadToSend
        // 0, the position is dropped; with lastReadToSend 42 it is kept.
        if (!skipEmptyPosition || position == null || position.messageId != 0L) {
            initialPosition = position;
        }
        // Restores the notifier that was active before, so later views register with their own
        // notifier rather than this one.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onFinishInflate() {
        // The inflated flag keeps the layout from being added twice if onFinishInflate is called
        // again.
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.meme_chat_screen, this);
            // Triggers onViewChanged, which binds the view fields; this has to happen before
            // super.onFinishInflate runs.
            viewNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        keyboardSpacer = hasViews.internalFindViewById(R.id.chat_holder);
        titleView = ((TextView) hasViews.internalFindViewById(R.id.meme_chat_screen_title));
        scrollDownButton = ((ImageView) hasViews.internalFindViewById(R.id.scroll_down));
        chatControls = ((ChatControls) hasViews.internalFindViewById(R.id.chat_controls));
        stickerButton = ((ImageView) hasViews.internalFindViewById(R.id.sticker));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.messages));
        avatarView = ((ImageView) hasViews.internalFindViewById(R.id.meme_chat_screen_avatar));
        unknownSenderHeader = ((UnknownSenderHeader) hasViews.internalFindViewById(R.id.unknown_sender));
        headView = hasViews.internalFindViewById(R.id.meme_chat_screen_head);
        unknownSenderContainer = hasViews.internalFindViewById(R.id.unknown_sender_container);
        // The null checks cover layouts that lack these views; in that case no click handler is
        // attached.
        if (scrollDownButton != null) {
            scrollDownButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MemeChatScreen screen = MemeChatScreen_.this;
                    screen.scrollDownButton.setImageResource(R.drawable.ic_scroll_down);
                    screen.scrollDownButton.setVisibility(View.INVISIBLE);
                    // Stops any fling first so it does not carry the list away from the scroll
                    // target.
                    screen.recyclerView.stopScroll();
                    RecyclerView.Adapter adapter = screen.recyclerView.getAdapter();
                    if (adapter != null && adapter.getItemCount() > 0) {
                        RecyclerView.LayoutManager layoutManager = screen.recyclerView.getLayoutManager();
                        // In a reversed LinearLayoutManager the newest item sits at position 0.
                        // Otherwise it is the last one, so with 10 items the list scrolls to
                        // position 9.
                        boolean reversed = layoutManager instanceof LinearLayoutManager
                                && ((LinearLayoutManager) layoutManager).getReverseLayout();
                        screen.recyclerView.scrollToPosition(reversed ? 0 : adapter.getItemCount() - 1);
                    }
                }

            });
        }
        if (headView != null) {
            headView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MemeChatScreen screen = MemeChatScreen_.this;
                    // group chats are recognised by their id suffix
                    if (screen.contact.getKey().endsWith("@chat.agent")) {
                        // Group chats open their profile from the top edge, with a listener that
                        // receives the screen. One-to-one contacts open a swipe profile from the
                        // bottom edge.
                        GroupChatProfileScreen profileScreen = GroupChatProfileScreen_.create(screen.getContext(), screen.contact,
                                null, new MemeChatGroupLeaveListener(screen));
                        screen.activityHost.addLifecycleContainer(OpenAndSwipeToCloseScreenContainer.open(profileScreen, Edge.TOP));
                    } else {
                        SwipeProfileScreen profileScreen = SwipeProfileScreen_.create(screen.getContext(), screen.contact);
                        // The container is built before the listeners because MemeChatProfileControlsListener
                        // needs a reference to it.
                        OpenAndSwipeToCloseScreenContainer container = OpenAndSwipeToCloseScreenContainer.open(profileScreen,
                                Edge.BOTTOM);
                        profileScreen.setListener(new MemeChatContactDeletedListener(screen));
                        profileScreen.setOnControlsClickListener(new MemeChatProfileControlsListener(screen, container));
                        profileScreen.setCameraLongTap(new MemeChatCameraLongTapListener(screen));
                        // The container is added only after all three listeners are set, so the
                        // profile is complete when it becomes visible.
                        screen.activityHost.addLifecycleContainer(container);
                    }
                }

            });
        }
        // Runs after every view field above is assigned, since it relies on them.
        initViews();
        // move the header below the status bar
        int statusBarHeight = ResourceUtils.getDimenPixelSize(getContext(), "status_bar_height");
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) headView.getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin, statusBarHeight + layoutParams.topMargin, layoutParams.rightMargin,
                layoutParams.bottomMargin);
        headView.requestLayout();
        // Switches the shared camera session to the front camera if it is not already on it. Any
        // exception is printed and ignored, so the screen still opens.
        if (!cameraHelper.frontCamera) {
            try {
                cameraHelper.getCameraSession().toggleFrontCamera();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Tap, long tap, text send and sticker listeners come from the parent class; the typing
        // listener is created here around this screen.
        chatControls.setOnControlClickListener(cameraTapListener);
        chatControls.setOnControlLongClickListener(cameraLongTapListener);
        chatControls.setOnTextSendListener(textSendListener);
        chatControls.setOnOnStickerClickedListener(stickerSendListener);
        chatControls.setOnMessageChangedListener(new MemeChatTypingListener(this));
        chatControls.setContact(contact);
        // Marks the chat as opened, asks for its history and registers the avatar target, all
        // keyed by this contact.
        chatStateManager.onChatOpened(contact);
        asyncChatDao.requestHistory(contact);
        avatarLoader.addCallback(contact, new AvatarTarget(avatarView));
        titleView.setText(contact.getName());
        boolean isGroupChat = contact.getKey().endsWith("@chat.agent");
        // Group chats, found by the same key suffix as the header click, get the calm primary
        // colour; other chats get the secondary colour.
        titleView.setTextColor(ContextCompat.getColor(getContext(),
                isGroupChat ? R.color.primary_calm : R.color.secondary));
        ViewCompat.requestApplyInsets(this);
        // The unknown-sender bar is shown only when the contact key is not found in the contacts
        // component.
        ViewUtils.setVisible(unknownSenderContainer, contactsComponent.findContact(contact.getKey()) == null);
        unknownSenderHeader.setContact(contact);
        unknownSenderHeader.setOnContactAddListener(new MemeChatContactAddedListener(this));
        unknownSenderHeader.setOnContactRejectListener(new MemeChatContactRejectListener(this));
        // Only GALLERY and STICKER open a panel; any other value, or null, leaves the controls in
        // their default state.
        if (initialControl != null) {
            switch (initialControl) {
                case GALLERY:
                    chatControls.showGalleryPanel();
                    break;
                case STICKER:
                    chatControls.showStickerPanel();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onShown() {
        // Posts to the main looper so the parent's onShown runs one second after the screen is
        // shown, not right away.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                MemeChatScreen_.super.onShown();
            }

        }, 1000);
    }
}
