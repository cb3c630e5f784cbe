/*
 * Shows one chat's messages in a reversed RecyclerView, with position 0 at the bottom, above the
 * input controls, and reacts to taps on messages, links, senders and the camera. A generated
 * subclass injects the fields and binds the views, then calls initViews, which builds the
 * MessageListController before afterViews wires the layout manager, adapter, scroll listeners and
 * a message-kind subscription. The lifecycle callbacks and the listeners share the resumed and
 * pendingScrollToBottom flags. New items auto-scroll to position 0 only while the screen is
 * resumed and that row is already fully shown. A pending scroll keeps the scroll-down button
 * hidden and the panels open until it lands. Show and hide switch the typing notifier between
 * LOOKING and NONE, and detach tears down the list and the subscription.
 */
package ru.pelraro.woof.chat.memechat;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ru.pelraro.woof.camera.CameraHelper;
import ru.pelraro.woof.chat.AsyncChatDao;
import ru.pelraro.woof.chat.CachedMessageExpiry;
import ru.pelraro.woof.chat.ChatStateManager;
import ru.pelraro.woof.controller.contacts.ContactsComponent;
import ru.pelraro.woof.controller.recents.RecentsDao;
import life.o.ContainerHost;
import life.o.R;

import ru.pelraro.event.listener.CompositeSubscription;
import ru.pelraro.woof.ActivityHost;
import ru.pelraro.woof.avatar.AvatarLoader;
import ru.pelraro.woof.camera.CameraViewStorage;
import ru.pelraro.woof.chat.ChatGalleryScreen_;
import ru.pelraro.woof.chat.ChatScreenLauncher;
import ru.pelraro.woof.chat.MessageFilter;
import ru.pelraro.woof.chat.MessageKindListener;
import ru.pelraro.woof.chat.MessageSender;
import ru.pelraro.woof.chat.MessageTelechatScreen_;
import ru.pelraro.woof.chat.MessageType;
import ru.pelraro.woof.chat.ChatStateHolder;
import ru.pelraro.woof.chat.TypingNotifier;
import ru.pelraro.woof.chat.UnknownSenderHeader;
import ru.pelraro.woof.chat.controls.ChatControls;
import ru.pelraro.woof.chat.message.ChatFileMessage;
import ru.pelraro.woof.chat.message.ChatHistory;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.chat.message.ChatPhotoMessage;
import ru.pelraro.woof.chat.message.ChatStickerMessage;
import ru.pelraro.woof.chat.message.ChatVideoMessage;
import ru.pelraro.woof.chat.message.SystemMessage;
import ru.pelraro.woof.controller.PermissionManager;
import ru.pelraro.woof.controller.profile.Profile;
import ru.pelraro.woof.controller.profile.ProfileStore;
import ru.pelraro.woof.controller.recents.UiRecent;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.lifecycle.OpenChatScreenContainer;
import ru.pelraro.woof.screen.CameraScreen;
import ru.pelraro.woof.screen.CameraScreen_;
import ru.pelraro.woof.screen.KeyboardHeightScreen;
import ru.pelraro.woof.screen.SnapCameraScreen;
import ru.pelraro.woof.screen.SnapCameraScreen_;
import ru.pelraro.woof.screen.tutorial.TutorialScreenBase;
import ru.pelraro.woof.statistics.DeferredStat;
import ru.pelraro.woof.statistics.St;
import ru.pelraro.woof.statistics.Statistics;
import ru.pelraro.woof.mute.TypingSender;
import ru.pelraro.woof.util.DeviceUtils;
import ru.pelraro.woof.util.BrowserLauncher;
import ru.pelraro.woof.util.Logger;
import ru.pelraro.woof.util.PermissionUtils;
import ru.pelraro.woof.util.ViewUtils;
import ru.pelraro.woof.util.statusbar.StatusBarConfig;
import ru.pelraro.util.LoadResult;
import ru.pelraro.woof.adapter.ChatAdapterListener;

/**
 * Fields without initializers are filled by the generated subclass before initViews runs;
 * afterViews and the listeners read them without null checks.
 */
@SuppressLint("ViewConstructor")
public class MemeChatScreen extends KeyboardHeightScreen {

    final UiContact contact;
    final ActivityHost activityHost;

    /**
     * Created in initViews, bound to recyclerView in afterViews, which also installs its adapter,
     * and destroyed in onDetach.
     */
    MessageListController messageList;

    RecyclerView recyclerView;
    ChatControls chatControls;
    ImageView bottomIcon;

    UnknownSenderHeader unknownSenderHeader;
    View inputView;
    ImageView avatarView;
    TextView titleView;
    View keyboardSpacer;

    int bottomPadding;
    int topPadding;

    TutorialScreenBase tutorialScreen;
    MessageSender messageSender;
    ChatScreenLauncher chatScreenLauncher;
    ProfileStore profileStore;
    TypingSender typingSender;
    TypingNotifier typingNotifier;
    PermissionManager permissionManager;

    ChatStateHolder chatState;
    ChatHistory chatHistory;

    MessageListCallback scrollCallback;

    int stickerControlMargin;
    int chatControlsPaddingBottom;
    CameraHelper cameraHelper;
    ContactsComponent contactsComponent;
    RecentsDao recentsDao;
    ChatStateManager chatStateManager;
    MemeChatAdapter messagesAdapter;
    AvatarLoader avatarLoader;
    AsyncChatDao asyncChatDao;
    CachedMessageExpiry messageExpiry;
    /** The read position the list opens at (null: none); see MessageListController. */
    ChatPosition initialPosition;
    boolean skipEmptyPosition;
    ImageView scrollDownButton;
    ImageView stickerButton;
    View headView;
    View unknownSenderContainer;

    /**
     * Holds the message-kind subscription made in afterViews; it is unregistered in onDetach so a
     * detached screen stops reacting to kind changes.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    boolean unknownSender;
    ChatControls.ControlType initialControl;
    /**
     * True between onResume and onPause; new items auto-scroll to position 0 only while it is set.
     */
    boolean resumed;
    /**
     * Set when a new item starts a smooth scroll to position 0 and cleared when a moving scroll
     * callback finds the list at the bottom; while it is set, the scroll-down button stays hidden
     * and scrolling does not close the panels.
     */
    boolean pendingScrollToBottom;

    /**
     * Only the CAMERA control is handled: the tap statistic is sent at once, while the sent
     * statistic is deferred and handed to the normal camera screen.
     */
    final ChatControls.CameraTapListener cameraTapListener = new ChatControls.CameraTapListener() {
        @Override
        public void onControlClick(final ChatControls.ControlType controlType) {
            switch (controlType) {
                case CAMERA:
                    St.send(Statistics.Chat.class).cameraTap();
                    openCamera(false, St.defer(Statistics.Chat.class).cameraTapSent());
                    break;
            }
        }
    };

    /**
     * Long-pressing the camera control opens the prerecord camera; other control types do nothing.
     */
    final ChatControls.CameraLongTapListener cameraLongTapListener = new ChatControls.CameraLongTapListener() {
        @Override
        public void onControlLongClick(final ChatControls.ControlType controlType) {
            switch (controlType) {
                case CAMERA:
                    openCamera(true, St.defer(Statistics.Chat.class).cameraLongtap());
                    break;
            }
        }
    };

    /**
     * Builds a text message addressed to this chat's contact and hands it to the message sender;
     * always returns true.
     */
    final ChatControls.TextSendListener textSendListener = new ChatControls.TextSendListener() {
        @Override
        public boolean onTextSend(String s) {
            final ChatHistory.MessageBuilder builder = chatHistory.newBuilder();
            builder.contact = contact;
            final ChatMessage message = builder
                    .withText(s)
                    .build();
            messageSender.send(message);
            return true;
        }
    };

    final ChatControls.StickerSendListener stickerSendListener = new ChatControls.StickerSendListener() {
        @Override
        public void onStickerClicked(int id, int category) {
            final ChatHistory.MessageBuilder builder = chatHistory.newBuilder();
            builder.contact = contact;
            // For id 5 and category 2 the text becomes "ext:5:sticker:2"; type and mime type are
            // set directly on the builder instead of going through withText.
            builder.text = "ext:" + id + ":sticker:" + category;
            builder.type = 32;
            builder.mimeType = "text/plain";
            final ChatMessage message = builder.build();
            messageSender.send(message);
        }
    };

    public MemeChatScreen(final Context context, final UiContact contact,
                         final boolean unknownSender, final ChatControls.ControlType initialControl) {
        super(context);
        // The context must be the ActivityHost, or the cast throws; unknownSender and
        // initialControl are only stored here.
        activityHost = (ActivityHost) context;
        this.contact = contact;
        this.unknownSender = unknownSender;
        this.initialControl = initialControl;
    }


    /**
     * Run by the generated subclass once its beans are injected and its views bound: the list is
     * set up.
     */
    void initViews() {
        // The controller is built here, with the injected adapter, the shared height tracker and
        // the open position, because afterViews dereferences it at once.
        messageList = new MessageListController(getContext(), messagesAdapter,
                InjectedMessageHeightTracker.getInstance(getContext()), initialPosition);
        afterViews();
    }
    /**
     * bind runs before the controller's adapter is read and set on the list; everything here
     * depends on the injected fields already being present.
     */
    @Override
    protected final void afterViews() {
        super.afterViews();
        messageList.bind(contact, recyclerView, messageActionListener, scrollCallback);
        // The layout manager is customised so padding, visibility checks and smooth scrolling suit
        // a reversed chat list.
        final LinearLayoutManager lm = new LinearLayoutManager(getContext()) {
            final android.support.v7.widget.OrientationHelper orientationHelper =
                    android.support.v7.widget.OrientationHelper.createOrientationHelper(this, android.support.v7.widget.OrientationHelper.VERTICAL);

            @Override
            public int getPaddingBottom() {
                int boundsPlusDecorations = getHeight();
                int retval = messageList.layoutMeasurer.computeTotalHeight();
                int padding = boundsPlusDecorations - retval;
                // The space the messages leave empty becomes bottom padding: a height of 1000 with
                // 700 of content gives 299, and content taller than the list gives 0, so with the
                // reversed layout a short history sits at the top.
                return Math.max(padding - 1, 0);
            }

            @Override
            public int findFirstVisibleItemPosition() {
                return findVisibleChildPosition(0, getChildCount());
            }

            @Override
            public int findLastVisibleItemPosition() {
                return findVisibleChildPosition(getChildCount() - 1, -1);
            }

            // position of the first child between the indexes that is at least partly on screen
            private int findVisibleChildPosition(int fromIndex, int toIndex) {
                // The range runs from the top after padding to the full height, so the enlarged
                // bottom padding from getPaddingBottom is not part of the visibility test.
                final int start = orientationHelper.getStartAfterPadding();
                final int end = orientationHelper.getEnd();
                // Walks forward to find the first visible item and backward to find the last; with
                // no children the loop never runs and NO_POSITION is returned.
                final int next = toIndex > fromIndex ? 1 : -1;
                View partiallyVisible = null;
                for (int i = fromIndex; i != toIndex; i += next) {
                    final View child = getChildAt(i);
                    final int childStart = orientationHelper.getDecoratedStart(child);
                    final int childEnd = orientationHelper.getDecoratedEnd(child);
                    // A child counts if any part overlaps: with start 0 and end 1000, a child
                    // spanning -50 to 30 is visible.
                    if (childStart < end && childEnd > start) {
                        partiallyVisible = child;
                        break;
                    }
                }
                return partiallyVisible != null ? getPosition(partiallyVisible) : RecyclerView.NO_POSITION;
            }

            @Override
            public void smoothScrollToPosition(final RecyclerView recyclerView, final RecyclerView.State state, final int position) {
                final android.support.v7.widget.LinearSmoothScroller scroller = new android.support.v7.widget.LinearSmoothScroller(recyclerView.getContext()) {
                    @Override
                    protected int getVerticalSnapPreference() {
                        // Snaps to start (-1) only for a non-null vector with a negative y; a
                        // missing vector or a zero or positive y snaps to end (1).
                        return mTargetVector != null && mTargetVector.y != 0 && !(mTargetVector.y > 0 ) ? -1 : 1;
                    }
                };
                // The requested position is ignored: every smooth scroll through this manager
                // targets position 0, which the reversed layout keeps at the bottom.
                scroller.setTargetPosition(0);
                startSmoothScroll(scroller);
            }

        };
        // Position 0 is laid out at the bottom, so direction 1 (scrolling down) moves toward it.
        lm.setReverseLayout(true);
        recyclerView.setLayoutManager(lm);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(messageList.getAdapter());
        // With no item animator, inserts and changes appear without animation.
        recyclerView.setItemAnimator(null);


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // False until the first onScrolled call, so the initial zero-delta callback is not
            // taken as a stopped scroll.
            boolean hasPreviousScroll = false;
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);
                final boolean atBottom = !recyclerView.canScrollVertically(1);
                final boolean scrollStopped = dy == 0 && hasPreviousScroll;
                final boolean atFirstItem = ((LinearLayoutManager) MemeChatScreen.this.recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0;
                // The button hides at the bottom after real movement, while an auto-scroll is
                // pending, or on a zero-delta callback with position 0 fully shown; for example,
                // dy -12 at the bottom hides it, and dy 0 with position 3 first visible shows it.
                final boolean hideScrollDownIcon = (atBottom && !scrollStopped) || pendingScrollToBottom
                        || (scrollStopped && atFirstItem);
                final int scrollDownIconVisibility = hideScrollDownIcon ? View.INVISIBLE : View.VISIBLE;
                scrollDownButton.setVisibility(scrollDownIconVisibility);
                // A pending auto-scroll ends once a moving callback finds the list at the bottom.
                if (pendingScrollToBottom && atBottom && !scrollStopped) {
                    pendingScrollToBottom = false;
                }
                if (atBottom && !scrollStopped) {
                    // Reaching the bottom restores the plain icon, which updateScrollDownIcon may
                    // have swapped out.
                    scrollDownButton.setImageResource(R.drawable.ic_scroll_down);
                }
                hasPreviousScroll = true;
            }
        });

        // Each item event from the list's message source refreshes the icon; inserts and loads may
        // also auto-scroll.
        messageList.messages.subscribe(new ChatAdapterListener() {
            public void onDataSetChanged() {
                updateScrollDownIcon();
            }

            @Override
            public void onItemInserted(final int i, final Object chatMessage) {
                updateScrollDownIcon();
                scrollToBottomIfAtFirst();
            }

            @Override
            public void onInvalidated() {
                onDataSetChanged();
            }

            @Override
            public void onRangeInserted(int i, LoadResult result) {
                onItemsLoaded(i, result);
            }

            public void onItemChanged(final Object chatMessage, final Object chatMessage1) {
            }

            public void onItemsLoaded(final int i, final LoadResult result) {
                updateScrollDownIcon();
                scrollToBottomIfAtFirst();
            }

            private void scrollToBottomIfAtFirst() {
                if (resumed) {
                    // Auto-scrolls only while resumed and only when position 0 is fully visible,
                    // so a reader scrolled up keeps their place.
                    if (((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0) {
                        // The flag is set before scrolling so the scroll callbacks keep the button
                        // hidden and leave the panels open.
                        pendingScrollToBottom = true;
                        recyclerView.smoothScrollToPosition(0);
                    }
                }
            }

            public void onItemRemoved(final Object chatMessage) {
            }

            private void updateScrollDownIcon() {
                final UiRecent contactChat = recentsDao.getRecent(contact.getKey());
                // Switches to the alternate icon only when there is content below and this chat's
                // recent entry exists and is pinned or muted; otherwise the icon is left
                // unchanged.
                if (recyclerView.canScrollVertically(1) && contactChat != null && (contactChat.isPinned() || contactChat.isMuted())) {
                    scrollDownButton.setImageResource(R.drawable.ic_scroll_down_new);
                }
            }
        });

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    chatControls.closePanels();
                }
                // Returning false leaves the event to the list, so scrolling still works; lifting
                // a finger closes any open panel.
                return false;
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Dragging or settling closes the panels, except during a pending auto-scroll,
                // which would otherwise close them each time a new item scrolls in.
                if (newState != RecyclerView.SCROLL_STATE_IDLE && !pendingScrollToBottom) {
                    chatControls.closePanels();
                }
            }
        });


        // @formatter:off
        subscriptions.add(chatStateManager.addListener(new MessageKindListener() {
                    @Override
                    public void onKindChanged(final ChatMessage chatMessage, final int oldKind) {
                        // Only messages of this chat's contact matter: the list scrolls to
                        // position 0 when a message leaves kind TYPE_FOURTH, or leaves TYPE_FIRST
                        // and is not a SystemMessage.
                        final boolean ours = chatMessage.getContact().getKey().equals(contact.getKey());

                        final boolean delivered = oldKind == MessageType.TYPE_FOURTH;
                        final boolean read = oldKind == MessageType.TYPE_FIRST && !(chatMessage instanceof SystemMessage);
                        if (ours && (read || delivered)) {
                            // Kinds change on the send and upload threads (a send's ack on "DAO");
                            // the list is scrolled on the main thread, where it lays out.
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    recyclerView.smoothScrollToPosition(0);
                                }
                            });
                        }
                    }
                }));
        // @formatter:on
    }

    @Override
    public final void onKeyboardHeightChanged(int height) {
        // With the keyboard up, the spacer gets the screen height minus the keyboard height, less
        // any navigation bar: 1920, 800 and 144 give 1264. With the keyboard down, the spacer
        // fills its parent.
        final int spacerHeight;
        if (height != 0) {
            final DisplayMetrics metrics = getResources().getDisplayMetrics();
            final int usableHeight = metrics.heightPixels;
            spacerHeight = usableHeight - (height - (hasNavigationBar ? navigationBarHeight : 0));
        } else {
            spacerHeight = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        keyboardSpacer.getLayoutParams().height = spacerHeight;
        keyboardSpacer.requestLayout();
    }

    public void onShown() {
        final TypingNotifier notifier = typingNotifier;
        Logger.logMisc("TypingNotifier: startLooking:  prev state {}", notifier.state);
        // The state is set before sending and scheduling because both calls are passed
        // notifier.state; the typing sender then gets this chat's key.
        notifier.state = TypingNotifier.TypingState.LOOKING;
        notifier.sendTyping(notifier.state, null);
        notifier.scheduleResend(notifier.state, 20000, null);
        typingSender.setCurrentChatId(contact.getKey());
    }

    public void onHidden() {
        // Undoes onShown: the chat key is cleared before the notifier drops from LOOKING to NONE.
        typingSender.setCurrentChatId(null);
        final TypingNotifier notifier = typingNotifier;
        Logger.logMisc("TypingNotifier: stopLooking");
        notifier.cancelResend();
        notifier.state = TypingNotifier.TypingState.NONE;
        notifier.sendTyping(notifier.state, null);
        notifier.cancelResend();
    }

    /** The lifecycle's show: the chat starts looking (see onShown). */
    @Override
    public void onShow() {
        super.onShow();
        onShown();
    }

    /** The lifecycle's hide: the chat stops looking (see onHidden). */
    @Override
    public void onHide() {
        super.onHide();
        onHidden();
    }


    @Override
    public final void onResume() {
        super.onResume();
        St.send(Statistics.Screen.class).chat();
        // The screen statistic is sent on every resume, and the flag re-enables auto-scroll on new
        // items.
        resumed = true;
    }

    @Override
    public final void onPause() {
        super.onPause();
        ViewUtils.hideSoftKeyboard(chatControls);

        resumed = false;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // The shared chat state and its pts message list are cleared before the list controller
        // and the kind subscription are released.
        chatState.state = null;
        chatState.ptsMessages.clear();

        messageList.destroy();
        subscriptions.unregister();
    }

    @Override
    protected StatusBarConfig getStatusBarConfig() {
        return StatusBarConfig.DEFAULT;
    }

    public final void openCamera(boolean prerecord, DeferredStat stat) {
        // The request is made on every call, but the camera opens only if CAMERA and RECORD_AUDIO
        // are both held at the check that follows; otherwise the call ends after the request.
        permissionManager.requestCameraPermission(getActivity());
        if (PermissionUtils.hasPermission(getContext(), Manifest.permission.CAMERA) &&
                PermissionUtils.hasPermission(getContext(), Manifest.permission.RECORD_AUDIO)) {

            if (prerecord) {
                // Prerecord opens the snap camera over the camera control's visible area and
                // routes the host's stack touches to it.
                final Rect visibleRect = chatControls.getCameraVisibleRect();
                final SnapCameraScreen snapCamera = SnapCameraScreen_.create(getContext(), contact, visibleRect);
                activityHost.addLifecycleContainer(snapCamera);
                activityHost.setStackContainerTouchTargetView(snapCamera);
            } else {
                // The normal camera is bound, prepared, tagged as the chat camera and given the
                // contact and deferred statistic before it is added; its callback removes it once
                // a send finishes.
                final CameraScreen cameraScreen = CameraScreen_.build(getContext());
                cameraScreen.bindTakePhotoButton();
                cameraScreen.prepare();
                ((ContainerHost) getContext()).cameraViewStorage.setCameraType(CameraViewStorage.CameraType.CHAT_CAMERA);
                cameraScreen.setContact(contact);
                cameraScreen.setImmediateRecording(false);
                cameraScreen.setDeferredSendStat(stat);
                cameraScreen.setCameraCallback(new CameraScreen.CameraCallback() {
                    @Override
                    public void onSendFinished() {
                        activityHost.removeLifecycleContainer(cameraScreen);
                    }
                });

                activityHost.addLifecycleContainer(cameraScreen);

            }

        }
    }

    private final MessageActionListener messageActionListener = new MessageActionListener() {
        @Override
        public boolean onLinkClick(String link) {
            final Uri uri = Uri.parse(link);
            if (TextUtils.equals(uri.getHost(), "links.example")) {
                final List<String> paths = uri.getPathSegments();
                if (paths.isEmpty()) {
                    BrowserLauncher.openUrl(getActivity(), link);
                } else {
                    String op = "exampleapp://" + (paths.size() > 1 ? paths.get(0) : "people") +
                            "/" + (paths.size() > 0 ? uri.getLastPathSegment() : "");
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(op));
                    ((ContainerHost) getContext()).onNewIntent(intent);
                }
            } else {
                BrowserLauncher.openUrl(getActivity(), link);
            }

            return true;
        }

        // Photo, sticker, video and file taps all open the gallery screen at that message,
        // starting from the tapped view's rect.
        @Override
        public void onPhotoClick(final ChatPhotoMessage chatMessage, final Rect v) {
            openGallery((ChatMessage) chatMessage, v);
        }

        private void openGallery(final ChatMessage chatMessage, final Rect v) {
            activityHost.addLifecycleContainer(ChatGalleryScreen_.create(getContext(), contact, chatMessage, v));
        }

        @Override
        public void onStickerClick(final ChatStickerMessage chatMessage, final Rect v) {
            openGallery((ChatMessage) chatMessage, v);
        }

        @Override
        public void onVideoClick(final ChatVideoMessage chatMessage, final Rect v) {
            openGallery((ChatMessage) chatMessage, v);
        }

        @Override
        public void onFileClick(final ChatFileMessage chatMessage, final Rect v) {
            openGallery((ChatMessage) chatMessage, v);
        }

        @Override
        public void onMessageClick(ChatMessage message) {
            final Profile profile = profileStore.getProfile();
            // Nothing opens when no profile is loaded, for one's own messages, or for expired
            // messages.
            if (profile == null || profile.isSameUser(message)) {
                return;
            }
            if (MessageFilter.isExpired(message)) {
                return;
            }
            // remember the first suitable message for the tutorial, once
            final TutorialScreenBase tutorial = tutorialScreen;
            if (!tutorial.tutorialPreferences.inChatShownPref().get() && tutorial.uploadChat == null
                    && !MessageFilter.isExpired(message)) {
                tutorial.uploadChat = message;
                tutorial.tutorialPreferences.inChatShownPref().put(true);
            }
            // Any other click opens the message screen inside a container created by the host.
            activityHost.addLifecycleContainer(activityHost.createScreenContainer(MessageTelechatScreen_.create(getContext(), message)));
        }

        @Override
        public void onSenderClick(ChatMessage message) {
            final String sender = message.getSenderContact().getKey();
            final String chatContact = message.getContact().getKey();
            // A tap opens a new chat only in chats whose key ends with @chat.agent and only for a
            // sender other than the chat itself; nothing happens before a profile is loaded or for
            // the profile's own login.
            if (chatContact.endsWith("@chat.agent") && !sender.equals(chatContact)) {
                final Profile profile = profileStore.getProfile();
                if (profile == null || profile.credentials.getLogin().equals(sender)) {
                    return;
                }
                // The sender's chat opens with no listener, as a known sender, and with no initial
                // control.
                activityHost.addLifecycleContainer(OpenChatScreenContainer.openWithListener(null,
                        MemeChatScreen_.create(getContext(), message.getSenderContact(), false, null)));
            }
        }

        @Override
        public void onMessageLongClick(final ChatMessage message) {
            // A long press opens the message's context dialog through the host.
            activityHost.createDialog(ChatMessageContextDialog_.create(getContext(), message));
        }
    };

    @Override
    public final boolean onBackPressed() {
        // Back first closes an open gallery or sticker panel and consumes the press; otherwise the
        // base screen decides.
        boolean handled = false;
        if (chatControls.mode == ChatControls.PanelMode.MODE_GALLERY
                || chatControls.mode == ChatControls.PanelMode.MODE_STICKERS) {
            chatControls.hidePanel();
            handled = true;
        }

        return handled || super.onBackPressed();
    }

    void hideUnknownSenderHeader() {
        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) unknownSenderHeader.getLayoutParams();
        // Animates the header's top margin from its current value to minus its height plus bottom
        // margin, sliding it out of the layout: a 120-pixel header with an 8-pixel bottom margin
        // and top 0 goes from 0 to -128 over 300 ms.
        final ValueAnimator heightAnimator = ValueAnimator.ofInt(
                layoutParams.topMargin,
                -unknownSenderHeader.getHeight() - layoutParams.bottomMargin
        );
        heightAnimator.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
        heightAnimator.setDuration(300);
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator va) {
                final int v = (int) va.getAnimatedValue();
                layoutParams.topMargin = v;
                // Writing the params back on each frame makes the header lay out again with the
                // new margin.
                unknownSenderHeader.setLayoutParams(layoutParams);
            }
        });
        heightAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                // When the slide ends, the whole container is hidden so it takes no space.
                unknownSenderContainer.setVisibility(View.GONE);
            }
        });
        heightAnimator.start();
    }
}
