/*
 * Hosts the app's main navigation: a swipe graph of camera, recents, showcase and profile screens
 * inside swipeContainer, with chats, profiles, dialogs and overlays pushed as views onto
 * stackContainer above it. init() builds the graph nodes, records each node's ScreenType in
 * screenStates, wires anchors, listeners and navigation buttons, and then either pushes onboarding
 * screens or routes the intent. Swipe progress drives alpha fades, camera focus and control
 * transitions, while the single SwipeEndRelay hands the end of each swipe to whichever one-shot
 * callback was installed last. The screen, view and controller fields are never assigned here and
 * must be set before init() runs. onStart and onStop pair listener registration with enabling and
 * disabling the camera, and onDestroy drains the camera layout stack.
 */
package life.o;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.hockeyapp.android.UpdateActivity;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.jproto.robusto.GetChatInfoResponse;
import ru.pelraro.jproto.robusto.RobustoCallback;
import ru.pelraro.jproto.wim.WimResponse;
import ru.pelraro.jproto.wim.dto.Profile;
import ru.pelraro.jproto.wim.dto.response.GetPresenceResponse;
import ru.pelraro.util.ErrorReporter;
import ru.pelraro.woof.ActivityHost;
import ru.pelraro.woof.KeyEventDispatcher;
import ru.pelraro.woof.MainNavigationButtonView;
import ru.pelraro.woof.MainScreenGroupControls;
import ru.pelraro.woof.camera.CameraController;
import ru.pelraro.woof.camera.CameraViewStorage;
import ru.pelraro.woof.chat.AbstractTelechatScreen;
import ru.pelraro.woof.chat.ChannelTelechatScreen_;
import ru.pelraro.woof.chat.ChatSender;
import ru.pelraro.woof.chat.ChatContact;
import ru.pelraro.woof.chat.ChatScreenLauncher;
import ru.pelraro.woof.chat.MemberRole;
import ru.pelraro.woof.chat.TelechatScreen_;
import ru.pelraro.woof.chat.controls.ChatControls;
import ru.pelraro.woof.chat.memechat.MemeChatScreen;
import ru.pelraro.woof.chat.memechat.MemeChatScreen_;
import ru.pelraro.woof.chatjoin.ChatStore;
import ru.pelraro.woof.controller.PermissionManager;
import ru.pelraro.woof.controller.registration.RegistrationBase;
import ru.pelraro.woof.controller.contacts.ChatSessionController;
import ru.pelraro.woof.controller.contacts.UnknownContactsManager;
import ru.pelraro.woof.controller.proto.ProtoClient;
import ru.pelraro.woof.controller.recents.RecentsController;
import ru.pelraro.woof.controller.recents.UiRecent;
import ru.pelraro.woof.dao.Contact;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.events.EventRegistry;
import ru.pelraro.woof.events.EventStatus;
import ru.pelraro.woof.lifecycle.Anchor;
import ru.pelraro.woof.lifecycle.Edge;
import ru.pelraro.woof.lifecycle.GroupNode;
import ru.pelraro.woof.lifecycle.LifecycleActivity;
import ru.pelraro.woof.lifecycle.LifecycleContainer;
import ru.pelraro.woof.lifecycle.Node;
import ru.pelraro.woof.lifecycle.OpenAndSwipeToCloseScreenContainer;
import ru.pelraro.woof.lifecycle.OpenChatScreenContainer;
import ru.pelraro.woof.lifecycle.SlideMode;
import ru.pelraro.woof.lifecycle.StackScreenContainer;
import ru.pelraro.woof.lifecycle.SwipeScreenContainer;
import ru.pelraro.woof.lifecycle.SwipeToCloseScreenContainer;
import ru.pelraro.woof.lifecycle.ViewNode;
import ru.pelraro.woof.profile.GroupChatProfileScreen_;
import ru.pelraro.woof.profile.ProfileScreen;
import ru.pelraro.woof.profile.SwipeProfileScreen;
import ru.pelraro.woof.profile.SwipeProfileScreen_;
import ru.pelraro.woof.screen.AvatarChoiceScreen;
import ru.pelraro.woof.screen.AvatarChoiceScreen_;
import ru.pelraro.woof.screen.CameraScreen;
import ru.pelraro.woof.screen.RecentScreen;
import ru.pelraro.woof.screen.SendTargetScreen;
import ru.pelraro.woof.screen.SendTargetScreen_;
import ru.pelraro.woof.screen.ShowCaseScreen;
import ru.pelraro.woof.screen.pts.SnapVideoOverlay;
import ru.pelraro.woof.screen.pts.SnapVideoOverlay_;
import ru.pelraro.woof.screen.registration.RegistrationScreen_;
import ru.pelraro.woof.screen.send.SendPresenter;
import ru.pelraro.woof.screen.tutorial.TutorialScreenBase;
import ru.pelraro.woof.search.ui.SearchScreen_;
import ru.pelraro.woof.statistics.St;
import ru.pelraro.woof.statistics.Statistics;
import ru.pelraro.woof.util.Logger;
import ru.pelraro.woof.util.ViewUtils;
import ru.pelraro.woof.widget.dialog.DialogContent;
import ru.pelraro.woof.widget.dialog.DialogController;
import ru.pelraro.woof.widget.dialog.DialogScreen;
import ru.pelraro.woof.widget.dialog.DialogScreen_;

/**
 * Implements ActivityHost, so screens can push and pop containers, open chats and profiles, and
 * steer the swipe graph through this activity.
 */
public class ContainerHost extends LifecycleActivity implements ActivityHost {
    /**
     * The one listener registered on swipeContainer for the activity's life. Work for a single
     * swipe is swapped in through the callback field by setSwipeEndCallback, so only the most
     * recently set callback runs when a swipe ends.
     */
    private final class SwipeEndRelay implements SwipeScreenContainer.SwipeEndListener {
        /**
         * Listener notified when swipe has ended
         */
        SwipeScreenContainer.SwipeEndListener callback;

        private SwipeEndRelay() { }

        /**
         * Re-enables navigation, restores the side screens alpha and passes the event on.
         */
        @Override
        public void onSwipeEnd() {

            // Navigation is turned off in onSwipe and by the nav button handlers; it comes back on
            // here once the swipe has ended.
            setNavigationEnabled(true);

            // Moves involving the profile fade the recents and showcase views through setAlpha.
            // Resetting both to 1 keeps a half-faded side screen from staying translucent after
            // the swipe.
            recentVertex.getView().setAlpha(1f);
            showcaseVertex.getView().setAlpha(1f);

            // The callback is null when no one-shot action is pending. A callback can clear itself
            // by calling setSwipeEndCallback(null).
            if (callback != null) {
                callback.onSwipeEnd();
            }
        }
    }

    /**
     * ScreenType is enumerate to store all TypeScreen name
     *<br>.RECENT: The recent screen type name
     *<br>.SHOWCASE: The showcase screen type name
     *<br>.PROFILE: The profile screen type name
     *<br>.CAMERA: The camera screen type name
     */
    public enum ScreenType {
        /**
         * Values are looked up per node in screenStates and passed to groupControls.setTransition
         * as the from and to screens. onVertexSelected acts only on CAMERA, RECENT and SHOWCASE,
         * so selecting a PROFILE node changes nothing there.
         */
        RECENT, SHOWCASE, PROFILE, CAMERA
    }

    /**
     * The LaunchMode is an enumerate to store all launchMode name
     *<br> RECENTS: The recent launchMode type name
     *<br> SHOWCASE: The showcase launcMode type name
     *<br> CHAT: The chat launchMode type name
     *<br> SEND_TARGET: The send to launchMode type name
     */
    public enum LaunchMode {
        /**
         * Jumps the swipe container straight to the recents node, then calls onVertexSelected
         * itself so the navigation buttons and controls match that screen.
         */
        RECENTS {
            @Override
            protected void applyLaunch(ContainerHost host, Bundle data) {
                host.swipeContainer.setCurrentVertex(host.recentVertex);
                host.onVertexSelected(host.recentVertex);
            }
        },
        /**
         * Same as RECENTS, but for the showcase node.
         */
        SHOWCASE {
            @Override
            protected void applyLaunch(ContainerHost host, Bundle data) {
                host.swipeContainer.setCurrentVertex(host.showcaseVertex);
                host.onVertexSelected(host.showcaseVertex);
            }
        },
        CHAT {
            @Override
            protected void applyLaunch(ContainerHost host, Bundle data) {
                // Null extras are reported and the launch is dropped, leaving the swipe container
                // on whatever node it already shows.
                if (data == null) {
                    ErrorReporter.report(new IllegalStateException("null extras"));
                    return;
                }
                final String contactKey = data.getString(EXTRA_CONTACT_SCREEN_NAME);
                final UiRecent recent = host.recentsStore.findRecent(contactKey);
                if (recent == null) {
                    // The message tells which lookup failed: no screen name in the extras, or a
                    // name with no matching recent in recentsStore.
                    final String message = contactKey == null ? "Missing screenName" : "Missing recent";
                    ErrorReporter.report(new IllegalStateException(message));
                } else {
                    // openChat swipes to recents and pushes the chat screen; onVertexSelected then
                    // wires the buttons for the recents screen.
                    host.openChat(recent, true);
                    host.onVertexSelected(host.recentVertex);
                }
            }
        },
        SEND_TARGET {
            @Override
            protected void applyLaunch(final ContainerHost host, Bundle data) {
                if (data == null) {
                    ErrorReporter.report(new IllegalStateException("null extras"));
                    return;
                }
                // The extra must be a Serializable ChatSender.ShareItem; any other type throws
                // ClassCastException at this cast.
                final ChatSender.ShareItem sentEntity = (ChatSender.ShareItem) data.getSerializable(EXTRA_SENT_ENTITY);
                if (sentEntity == null) {
                    ErrorReporter.report(new IllegalStateException("Try to send with null entity!"));
                } else {
                    // Swipes to recents first, then pushes the target picker onto the stack above
                    // it.
                    host.showRecents();
                    final SendTargetScreen screen = SendTargetScreen_.build(host);

                    screen.bindTarget(sentEntity, SendPresenter.SendTargetType.TYPE_RECENT);
                    screen.setListener(new SendTargetScreen.SendListener() {
                        @Override
                        public void onTargetsSelected(List<? extends UiContact> contacts) {
                            // A chat opens only when exactly one target is chosen and it has a
                            // matching recent. With zero or several targets, or no recent, nothing
                            // is opened here.
                            if (contacts.size() == 1) {
                                final UiRecent recent = host.recentsStore.findRecent(contacts.get(0).getKey());
                                if (recent != null) {
                                    host.openChat(recent, true);
                                }
                            }
                        }
                    });
                    // cancelSwipe is false, so no ACTION_CANCEL is sent to the containers before
                    // the picker is pushed.
                    host.addScreen(screen, false);
                    host.onVertexSelected(host.recentVertex);
                }
            }
        };

        /**
         * Keys for the intent extras read by CHAT and SEND_TARGET.
         */
        public static String EXTRA_CONTACT_SCREEN_NAME = "contactScreenName";
        public static String EXTRA_SENT_ENTITY = "sent_entity_extra";

        /**
         * Applies a launch.
         *
         * @param host     The host.
         * @param data     The data.
         */
        protected abstract void applyLaunch(ContainerHost host, Bundle data);
    }

    /**
     * Collects the anchors of every vertex of the swipe graph.
     */
    private static final class LifecycleGraphBuilder {
        /**
         * One Edge-to-Anchor map per node, created on demand. init() copies each map into its node
         * through setAnchors once every link has been added.
         */
        final Map<Node, EnumMap<Edge, Anchor>> vertexMaps = new HashMap<>();

        /**
         * Gets the map for.
         *
         * @param vertex The vertex
         *
         * @return     The map for.
         */
        final EnumMap<Edge, Anchor> mapFor(Node vertex) {
            // Creates the map lazily, so repeated calls for one node add edges to a single shared
            // map. A later put on the same edge replaces the earlier anchor.
            EnumMap<Edge, Anchor> map = vertexMaps.get(vertex);
            if (map == null) {
                map = new EnumMap<>(Edge.class);
                vertexMaps.put(vertex, map);
            }
            return map;
        }

        /**
         * Links sides.
         *
         * @param left     The left node
         * @param front    The front node
         * @param mode     The mode
         *
         * @return     this builder
         */
        final LifecycleGraphBuilder linkSides(Node left, Node front, int mode) {
            // Links two nodes both ways: front becomes left's RIGHT neighbour and left becomes
            // front's LEFT neighbour.
            mapFor(left).put(Edge.RIGHT, new Anchor(front, mode));
            EnumMap<Edge, Anchor> map = mapFor(front);
            // The reverse link swaps FIRST and SECOND so the slide mode is mirrored going back,
            // and any other mode is copied unchanged. For example, linkSides(recent, camera,
            // FIRST) stores RIGHT→camera with FIRST on recent, and LEFT→recent with SECOND on
            // camera.
            if (mode == SlideMode.SECOND) {
                mode = SlideMode.FIRST;
            } else if (mode == SlideMode.FIRST) {
                mode = SlideMode.SECOND;
            }
            map.put(Edge.LEFT, new Anchor(left, mode));
            return this;
        }

        /**
         * Links trunk.
         *
         * @param trunk    The trunk node
         * @param top      The top node
         * @param mode     The mode
         *
         * @return     this builder
         */
        final LifecycleGraphBuilder linkTop(Node trunk, Node top, int mode) {
            // Unlike linkSides, this adds only the one-way TOP link; the way back is set
            // separately, as init does with the profile's BOTTOM and BACK anchors.
            mapFor(trunk).put(Edge.TOP, new Anchor(top, mode));
            return this;
        }
    }

    /**
     * Group under the graph root that holds the camera group and the recents and showcase nodes.
     * restoreCurrentScreen asks it for its root node, and the snap overlay hides its parent's
     * view.
     */
    private GroupNode rootVertex;
    public GroupNode cameraVertex;

    public ViewNode cameraNode;

    /**
     * Package-visible because the LaunchMode constants read it through the host. The null checks
     * in showRecents and the nav handlers guard calls made before init().
     */
    Node recentVertex;
    Node showcaseVertex;
    private Node profileVertex;

    RecentScreen recentScreen;
    CameraScreen cameraScreen;
    ShowCaseScreen showCaseScreen;
    ProfileScreen profileScreen;
    public MainScreenGroupControls groupControls;

    public SwipeScreenContainer swipeContainer;
    StackScreenContainer stackContainer;

    ChatScreenLauncher chatController;
    ChatStore chatLookup;

    PermissionManager cameraPermissions;
    CameraController cameraController;

    RecentsController recentsStore;
    ChatSessionController contactStore;
    ProtoClient presenceController;
    UnknownContactsManager statusSource;

    EventRegistry updateChecker;
    private Subscription eventListener;

    /**
     * Consumed by handleIntent: it is applied after the stacked screens are cleared and then set
     * to null, so each launch mode runs once.
     */
    LaunchMode pendingLaunch;

    RegistrationBase onboardingState;
    TutorialScreenBase tutorialState;

    /**
     * True after the profile was reached from the camera. While it is set, the capture button
     * stays hidden and onVertexSelected skips ensureMaskPreview; leaving the profile sets it back
     * to false.
     */
    boolean cameraOverlayHidden;
    ViewGroup cameraHost;

    ImageView takePhotoButton;
    FrameLayout cameraContainer;
    View topBar;
    View leftPanel;
    View rightPanel;

    MainNavigationButtonView leftNavButton;
    MainNavigationButtonView rightNavButton;

    Drawable cameraIcon;

    KeyEventDispatcher keyHandlers;
    /**
     * Screen type storage for particular vertices
     */
    private Map<Node, ScreenType> screenStates = new HashMap<>();

    /**
     * Set by the long-press nav handlers while a two-hop swipe through the camera runs. It stops
     * the camera branch of onSwipe from installing its own end callback, and it is cleared when
     * the swipe lands on recents or showcase.
     */
    volatile boolean fastSwipeActive = false;
    /**
     * Registered once in init(); see setSwipeEndCallback.
     */
    private final SwipeEndRelay swipeEndListener = new SwipeEndRelay();

    /**
     * A custom camera storage to handle releasing the camera.
     */
    public final CameraViewStorage cameraViewStorage = new CameraViewStorage(this);

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the camera permission manager receives permission results; the request code and
        // grant results are passed on and the permission names are dropped.
        cameraPermissions.onRequestPermissionsResult(requestCode, grantResults);
    }

    /**
     * initialize all screen graphs
     */
    final void init() {
        // Each node is built with its enclosing group as the first argument. An unlabeled root
        // holds rootVertex and the profile node, rootVertex holds the camera group and the recents
        // and showcase nodes, and the camera group holds cameraNode.
        GroupNode graphRoot = new GroupNode(null);
        rootVertex = new GroupNode(graphRoot);
        cameraVertex = new GroupNode(rootVertex);
        screenStates.put(cameraVertex, ScreenType.CAMERA);
        screenStates.put(cameraNode, ScreenType.CAMERA);

        // Adds the shared navigation controls to rootVertex's view list, so they belong to that
        // group rather than to any one screen.
        rootVertex.views.add(groupControls);

        cameraNode = new ViewNode(cameraVertex, cameraScreen);
        screenStates.put(cameraNode, ScreenType.CAMERA);

        recentVertex = new ViewNode(rootVertex, recentScreen);
        screenStates.put(recentVertex, ScreenType.RECENT);

        showcaseVertex = new ViewNode(rootVertex, showCaseScreen);
        screenStates.put(showcaseVertex, ScreenType.SHOWCASE);

        // The profile node sits directly under the graph root, beside rootVertex rather than
        // inside it.
        profileVertex = new ViewNode(graphRoot, profileScreen);
        screenStates.put(profileVertex, ScreenType.PROFILE);

        cameraNode.linkParents();
        cameraScreen.setMainCamera(true);
        // When the camera finishes sending, the swipe returns to recents.
        cameraScreen.setCameraCallback(new CameraScreen.CameraCallback() {
            @Override
            public void onSendFinished() {
                showRecents();
            }
        });
        cameraScreen.showPendingPreview();

        // Both side screens and the camera node reach the profile through their TOP edge in SECOND
        // mode. The profile leaves through BOTTOM to rootVertex in FIRST mode.
        LifecycleGraphBuilder builder = new LifecycleGraphBuilder()
                                                .linkTop(recentVertex, profileVertex, SlideMode.SECOND)
                                                .linkTop(showcaseVertex, profileVertex, SlideMode.SECOND);
        builder.mapFor(cameraNode).put(Edge.TOP, new Anchor(profileVertex, SlideMode.SECOND));
        builder.mapFor(profileVertex).put(Edge.BOTTOM, new Anchor(rootVertex, SlideMode.FIRST));

        // The horizontal order is recents, camera group, showcase. The profile's BACK anchor also
        // targets rootVertex and passes Edge.BOTTOM as its third argument.
        builder.linkSides(recentVertex, cameraVertex, SlideMode.FIRST)
            .linkSides(cameraVertex, showcaseVertex, SlideMode.SECOND)
            .mapFor(profileVertex).put(Edge.BACK, new Anchor(rootVertex, SlideMode.FIRST, Edge.BOTTOM));

        // Anchors are applied only after every link is in place, so each node's map is complete
        // when setAnchors receives it.
        for (Map.Entry<Node, EnumMap<Edge, Anchor>> entry : builder.vertexMaps.entrySet()) {
            entry.getKey().setAnchors(entry.getValue());
        }

        // Starts with the camera's button wiring: left swipes to recents and right to showcase.
        // onVertexSelected rewires the buttons for each screen.
        leftNavButton.setOnClickListener(onLeftClick);
        rightNavButton.setOnClickListener(onRightClick);

        swipeContainer.setVertexGraph(graphRoot);
        // Runs while a swipe moves, with progress toward current. Three exclusive cases install at
        // most one end callback: leaving the camera, arriving at the camera, or leaving the
        // profile for anything else. The alpha block below then runs for any move that involves
        // the profile.
        swipeContainer.setOnSwipeListener(new SwipeScreenContainer.OnSwipeListener() {
            @Override
            public void onSwipe(Node prev, Node current, float progress) {
                // Navigation stays off until the relay or the settling-back callback turns it on
                // again.
                setNavigationEnabled(false);

                // Leaving the camera hides the mask preview. Focus follows progress using the
                // destination's effect, and the controls morph from CAMERA to the destination's
                // type.
                if (prev == cameraVertex || prev == cameraNode) {
                    cameraScreen.updateMaskPreview(false);
                    cameraScreen.onHide();
                    cameraScreen.showFocusAt(progress, getPostEffectMode(current));
                    groupControls.setTransition(progress, ScreenType.CAMERA, screenStates.get(current), fastSwipeActive);
                    // Selection waits until the swipe ends. fastSwipeActive is cleared here
                    // because a fast hop through the camera has reached its final side screen.
                    if (current == recentVertex) {
                        setSwipeEndCallback(new SwipeScreenContainer.SwipeEndListener() {
                            @Override
                            public void onSwipeEnd() {
                                fastSwipeActive = false;
                                setSwipeEndCallback(null);
                                onVertexSelected(recentVertex);
                            }
                        });
                    } else if (current == showcaseVertex) {
                        setSwipeEndCallback(new SwipeScreenContainer.SwipeEndListener() {
                            @Override
                            public void onSwipeEnd() {
                                fastSwipeActive = false;
                                setSwipeEndCallback(null);
                                onVertexSelected(showcaseVertex);
                            }
                        });
                    } else if (current == profileVertex) {
                        // Going up to the profile from the camera hides the controls and the
                        // capture button and sets cameraOverlayHidden; it does not call
                        // onVertexSelected.
                        setSwipeEndCallback(new SwipeScreenContainer.SwipeEndListener() {
                            @Override
                            public void onSwipeEnd() {
                                setSwipeEndCallback(null);
                                setControlsVisible(false);
                                ViewUtils.setVisible(takePhotoButton, false);
                                cameraOverlayHidden = true;
                            }
                        });
                    }
                } else if (current == cameraVertex || current == cameraNode) {
                    // Arriving at the camera inverts progress, so focus and the control transition
                    // run back from the side screen to CAMERA; progress 0.25 gives 0.75.
                    if (cameraScreen.screenVisible) {
                        cameraScreen.onShow();
                    }
                    groupControls.setTransition(1f - progress, screenStates.get(prev), ScreenType.CAMERA, fastSwipeActive);
                    cameraScreen.showFocusAt((1f - progress), getPostEffectMode(current));
                    // During a fast hop the camera is only a waypoint, so no selection callback is
                    // set here. The long-press handler's callback stays in place and sends the
                    // swipe onward.
                    if (!fastSwipeActive) {
                        setSwipeEndCallback(new SwipeScreenContainer.SwipeEndListener() {
                            @Override
                            public void onSwipeEnd() {
                                setSwipeEndCallback(null);
                                onVertexSelected(cameraNode);
                                cameraScreen.updateMaskPreview(true);
                            }
                        });
                    }
                } else if (prev == profileVertex && current != profileVertex) {
                    setSwipeEndCallback(new SwipeScreenContainer.SwipeEndListener() {
                        @Override
                        public void onSwipeEnd() {
                            setSwipeEndCallback(null);
                            setControlsVisible(true);
                            ViewUtils.setVisible(takePhotoButton, true);
                            cameraOverlayHidden = false;
                        }
                    });
                }

                // Cross-fades the profile with the screen it is swapping with: the profile's alpha
                // rises with progress when it is the destination and falls when it is the source,
                // and the side screen takes the complement. For example, recents→profile at 0.3
                // gives recents 0.7 and profile 0.3. With the camera, its focus is driven instead
                // of its alpha.
                if (prev == profileVertex || current == profileVertex) {
                    if (prev.getView() == cameraNode.view) {
                        cameraScreen.showFocusAt(progress, getPostEffectMode(current));
                        profileVertex.getView().setAlpha(progress);
                    } else if (current.getView() == cameraNode.view) {
                        cameraScreen.showFocusAt((1f - progress), getPostEffectMode(current));
                        profileVertex.getView().setAlpha(1f - progress);
                    } else if (prev.getView() == recentVertex.getView() || prev.getView() == showcaseVertex.getView()) {
                        prev.getView().setAlpha(1f - progress);
                        profileVertex.getView().setAlpha(progress);
                    } else if (current.getView() == recentVertex.getView() || current.getView() == showcaseVertex.getView()) {
                        current.getView().setAlpha(progress);
                        profileVertex.getView().setAlpha(1f - progress);
                    }
                }
            }
        });

        profileScreen.setMainProfile(true);
        // The relay is the container's only swipe end listener; work for each swipe goes through
        // setSwipeEndCallback.
        swipeContainer.setOnSwipeEndListener(swipeEndListener);
        // When a swipe settles back onto its start, navigation, the current screen's button wiring
        // and the controls are all restored here.
        swipeContainer.setOnSettlingBackEndCallback(new SwipeScreenContainer.OnSettlingBackEndCallback() {
            @Override
            public void onSettlingBackEnd() {
                setNavigationEnabled(true);
                restoreCurrentScreen();
                setControlsVisible(true);
            }
        });

        // Emptying the stack shows the main controls again, which hideStack hides.
        stackContainer.setStackEmptyListener(new StackScreenContainer.StackEmptyListener() {
            @Override
            public void onStackEmpty() {
                groupControls.setControlsVisible(true);
            }
        });

        // Onboarding comes before the intent: if either flag is set, the matching screens are
        // pushed and handleIntent is not called on this pass.
        final boolean isProfileIncomplete = onboardingState.isProfileIncomplete();
        final boolean isNoProfile = onboardingState.hasNoProfile();

        // With both flags set, both screens are pushed, registration last and so on top.
        if (isProfileIncomplete) {
            addScreen(AvatarChoiceScreen_.build(this, AvatarChoiceScreen.ChoiceMode.MODE_REGISTRATION), false);
        }
        if (isNoProfile) {
            addScreen(RegistrationScreen_.create(this), false);
        }
        if (!isProfileIncomplete && !isNoProfile) {
            handleIntent();
        }
    }

    public final void setControlsVisible(boolean visible) {
        groupControls.setControlsVisible(visible);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The stored intent must be replaced first, because handleIntent reads getIntent().
        setIntent(intent);
        handleIntent();
    }

    private void handleIntent() {
        // Takes three routes in priority order: a data URI (deep link), else a pending LaunchMode,
        // else the default camera screen. In every case the stored intent is overwritten at the
        // end.
        Intent intent = getIntent();

        // For deeplink
        final Uri data = intent.getData();
        if (data != null) {
            // The link's host picks the target: "people" opens a profile by the last path segment,
            // and "chat" first fetches chat info by it. Any other host opens nothing, but the
            // intent is still reset.
            if ("people".equals(data.getHost())) {
                openPeopleProfile(data.getLastPathSegment());
            } else if ("chat".equals(data.getHost())) {
                final String stableUrl = data.getLastPathSegment();
                RobustoCallback openChatCallback = new RobustoCallback() {
                    @Override
                    public void onResult(Object result) {
                        final GetChatInfoResponse response = (GetChatInfoResponse) result;
                        UiContact chat = new UiContact() {
                            @Override
                            public String getKey() {
                                return response.sn;
                            }

                            @Override
                            public String getName() {
                                return response.name;
                            }

                            @Override
                            public String getSortKey() {
                                // The sort key is the avatar timestamp followed by sn, or empty
                                // when avatarLastModified is 0; a timestamp of 42 with sn "abc"
                                // gives "42abc".
                                return response.avatarLastModified != 0L ? (String.valueOf(response.avatarLastModified) + response.sn) : "";
                            }
                        };

                        // A known contact opens the chat directly (isGroup false, animate true).
                        // Otherwise the group's profile screen is shown, with the link segment as
                        // the invite token.
                        Contact existingContact = contactStore.findContact(response.sn);
                        boolean isAlreadyInRecends = existingContact != null;
                        if (isAlreadyInRecends) {
                            openChatScreen(chat, false, true, null, false); // Already added
                        } else {
                            openGroupChatProfile(chat, stableUrl);
                        }
                    }

                    @Override
                    public void onFinished(boolean errorFlag) {
                        // Logs the same message whatever errorFlag holds; no screen is opened from
                        // here.
                        Log.e("MainActivity", "Chat info receiving failed");
                    }
                };
                chatController.loadChatInfo(null, stableUrl, null, openChatCallback);
            }
        } else if (pendingLaunch != null) {
            // tutorialState.shown is held false while stacked screens are removed and set true
            // before the launch is applied.
            tutorialState.shown = false;
            // remove all top ContainerViews
            final SwipeScreenContainer swipeScreenContainer = swipeContainer;
            final StackScreenContainer stackScreenContainer = stackContainer;
            // Removes every stack child above the swipe container, topmost first, so each removal
            // leaves the indices still to visit unchanged. If the swipe container is not a child,
            // nothing is removed. For example, with 5 children and the swipe container at index 1,
            // indices 4, 3 and 2 are removed.
            final int containerIndex = stackScreenContainer.indexOfChild(swipeScreenContainer);
            if (containerIndex >= 0) {
                for (int i = stackScreenContainer.getChildCount() - 1; i > containerIndex; i--) {
                    stackScreenContainer.removeViewAt(i);
                }
            }
            tutorialState.shown = true;
            // The extras may be null: CHAT and SEND_TARGET report that, while RECENTS and SHOWCASE
            // ignore the data.
            pendingLaunch.applyLaunch(this, intent.getExtras());
            pendingLaunch = null;
        } else {
            cameraNode.linkParents();
            onVertexSelected(cameraNode);
        }
        // Overwrites the handled intent, so the next getIntent() returns this rebuilt intent with
        // the single-top, clear-top and clear-task flags instead of the one just processed.
        setIntent(MainActivity_.builder(this).flags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK).get());
    }

    /**
     * Routes a deep link from inside the app (a web page's olife:// link) as the intent's own.
     */
    public final void openDeepLink(Uri link) {
        // Wraps the link in an ACTION_VIEW intent, so handleIntent's deep-link branch reads its
        // host and last path segment.
        setIntent(new Intent(Intent.ACTION_VIEW, link));
        handleIntent();
    }

    private void setSwipeEndCallback(SwipeScreenContainer.SwipeEndListener callback) {
        // There is one callback slot: setting a new callback discards any pending one, and null
        // clears it.
        swipeEndListener.callback = callback;
    }

    public final void showRecents() {
        // Does nothing before init() has created the recents node.
        if (recentVertex != null) {
            swipeContainer.swipeToVertex(recentVertex);
        }
    }

    public final void restoreCurrentScreen() {
        // Re-applies onVertexSelected to whatever node rootVertex reports as its root, for example
        // after a touch ends or a stacked screen is removed.
        onVertexSelected(rootVertex.getRootNode());
    }

    /**
     * Rewires the capture button and nav buttons for the selected screen type; nodes with no type,
     * or PROFILE, change nothing. On recents the left button is cleared and the right one makes
     * the fast hop to showcase; on showcase it is the other way round.
     */
    public final void onVertexSelected(Node vertex) {
        final ScreenType screenType = screenStates.get(vertex);
        if (screenType == ScreenType.CAMERA) {
            // A transition of 0 means fully on the camera; the side screens use 1.
            groupControls.setTransition(0, null, screenType, false);
            setCameraButtonMode(true);
            leftNavButton.setOnClickListener(onLeftClick);
            rightNavButton.setOnClickListener(onRightClick);
            if (!cameraOverlayHidden) {
                cameraScreen.ensureMaskPreview();
            }
        } else if (screenType == ScreenType.RECENT) {
            groupControls.setTransition(1, null, screenType, false);
            setCameraButtonMode(false);
            leftNavButton.setOnClickListener(null);
            rightNavButton.setOnClickListener(onRightLongClick);
            cameraScreen.updateControlsVisibility(false);
        } else if (screenType == ScreenType.SHOWCASE) {
            groupControls.setTransition(1, null, screenType, false);
            setCameraButtonMode(false);
            leftNavButton.setOnClickListener(onLeftLongClick);
            rightNavButton.setOnClickListener(null);
            cameraScreen.updateControlsVisibility(false);
        }
    }

    /**
     * On the camera, the capture button is handed to CameraScreen. Elsewhere the camera's
     * listeners are removed and the button becomes a shortcut: a tap swipes to the camera and a
     * long press opens the snap video overlay.
     */
    private void setCameraButtonMode(final boolean isCameraScreen) {
        if (isCameraScreen) {
            cameraScreen.setTakePhotoButton(takePhotoButton);
        } else {
            final CameraScreen camera = cameraScreen;
            // CameraScreen may not hold a button yet, so its listeners are cleared only when it
            // does.
            if (camera.takePhotoButton != null) {
                camera.takePhotoButton.setOnTouchListener(null);
                camera.takePhotoButton.setOnClickListener(null);
                camera.takePhotoButton.setOnLongClickListener(null);
            }
            takePhotoButton.setImageDrawable(cameraIcon);
            takePhotoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCamera();
                }
            });
            takePhotoButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The overlay opens from the button's on-screen rectangle, hides the controls
                    // and the root parent's view, and takes touch from the swipe container.
                    // Closing it shows the two views again.
                    SnapVideoOverlay screen = SnapVideoOverlay_.build(ContainerHost.this);
                    final View profileMask = rootVertex.parentNode.getView();
                    screen.setOnCloseListener(new SnapVideoOverlay.OnCloseListener() {
                        @Override
                        public void onClose() {
                            ViewUtils.setVisible(groupControls, true);
                            ViewUtils.setVisible(profileMask, true);
                        }
                    });
                    Rect globalVisibleRect = new Rect();
                    takePhotoButton.getGlobalVisibleRect(globalVisibleRect);
                    screen.show(globalVisibleRect, false);
                    addScreen(screen, false);
                    setSwipeContainerTouchTargetView(screen);
                    ViewUtils.setVisible(groupControls, false);
                    ViewUtils.setVisible(profileMask, false);
                    // Returning true consumes the long press, so Android does not also fire a
                    // click.
                    return true;
                }
            });
        }
    }

    private CameraController.PostRenderEffect getPostEffectMode(Node link) {
        // Picks the camera's post-render effect from the node involved in the swipe: side screens,
        // the profile, or none for anything else, the camera included.
        if (link == recentVertex || link == showcaseVertex) {
            return CameraController.PostRenderEffect.SIDE_SCREEN;
        } else if (link == profileVertex) {
            return CameraController.PostRenderEffect.PROFILE_SCREEN;
        }

        return CameraController.PostRenderEffect.NONE;
    }

    @Override
    public final void showStack() {
        // Swipes the graph to the profile node.
        swipeContainer.swipeToVertex(profileVertex);
    }

    private void setNavigationEnabled(boolean enabled) {
        // Disables both side panels, the camera's flash, switch and mask preview controls, and the
        // group controls together, so a second navigation can't start during a swipe.
        leftPanel.setEnabled(enabled);
        rightPanel.setEnabled(enabled);

        cameraScreen.flashButton.setEnabled(enabled);
        cameraScreen.cameraSwitchButton.setEnabled(enabled);
        cameraScreen.maskPreview.setEnabled(enabled);
        groupControls.setControlsEnabled(enabled);
    }

    @Override
    public final void hideStack() {
        // Pushes the search screen and hides the main controls; the stack-empty listener shows
        // them again.
        addScreen(SearchScreen_.create(this), false);
        setControlsVisible(false);
    }

    private final View.OnClickListener onLeftClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Navigation is turned off before the swipe; the relay turns it back on when the swipe
            // ends.
            setNavigationEnabled(false);
            ViewUtils.setVisible(takePhotoButton, true);
            showRecents();
        }
    };

    /**
     * Installed on the showcase screen: makes a fast two-hop swipe to the camera group and then on
     * to recents. fastSwipeActive keeps the camera from installing its selection callback at the
     * waypoint, and this end callback starts the second hop and turns fast mode off.
     */
    private final View.OnClickListener onLeftLongClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setNavigationEnabled(false);
            ViewUtils.setVisible(takePhotoButton, true);
            if (recentVertex != null) {
                fastSwipeActive = true;
                swipeContainer.setFastSwipe(true);
                swipeContainer.swipeToVertex(cameraVertex);
                setSwipeEndCallback(new SwipeScreenContainer.SwipeEndListener() {
                    @Override
                    public void onSwipeEnd() {
                        swipeContainer.swipeToVertex(recentVertex);
                        swipeContainer.setFastSwipe(false);
                        setSwipeEndCallback(null);
                    }
                });
            }
        }
    };

    private final View.OnClickListener onRightClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setNavigationEnabled(false);
            ViewUtils.setVisible(takePhotoButton, true);
            if (showcaseVertex != null) {
                swipeContainer.swipeToVertex(showcaseVertex);
            }
        }
    };

    /**
     * Mirror of onLeftLongClick, installed on recents: makes a fast hop through the camera group
     * to showcase.
     */
    private final View.OnClickListener onRightLongClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setNavigationEnabled(false);
            ViewUtils.setVisible(takePhotoButton, true);
            if (showcaseVertex != null) {
                fastSwipeActive = true;
                swipeContainer.setFastSwipe(true);
                swipeContainer.swipeToVertex(cameraVertex);
                setSwipeEndCallback(new SwipeScreenContainer.SwipeEndListener() {
                    @Override
                    public void onSwipeEnd() {
                        swipeContainer.swipeToVertex(showcaseVertex);
                        swipeContainer.setFastSwipe(false);
                    }
                });
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent receives only touches that no view consumed. When such a touch
        // ends or is cancelled, the current screen's wiring is re-applied and navigation turned
        // back on, so a swipe that never finished does not leave navigation off.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            restoreCurrentScreen();
            setNavigationEnabled(true);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public final void addLifecycleContainer(LifecycleContainer screen) {
        addScreen(screen, false);
    }

    public final void addScreen(LifecycleContainer screen, boolean cancelSwipe) {
        // With cancelSwipe, a synthetic ACTION_CANCEL goes first to the stack and then to the
        // swipe container, so any drag in progress ends before the new screen appears. The event
        // is recycled after both have used it.
        if (cancelSwipe) {
            final long now = SystemClock.uptimeMillis();
            final MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
            stackContainer.dispatchTouchEvent(cancel);
            swipeContainer.dispatchTouchEvent(cancel);
            cancel.recycle();
        }
        // New screens are always appended, so the last child is the topmost.
        stackContainer.addView(screen);
    }

    @Override
    public final DialogController createDialog(DialogContent content) {
        // Dialogs cancel any ongoing swipe before they are pushed, and the DialogScreen itself is
        // returned as the controller.
        DialogScreen dialog = DialogScreen_.newDialogScreen(this, content);
        addScreen(dialog, true);
        return dialog;
    }

    /**
     * Climbs from the given view to the ancestor that is a direct child of the stack, then removes
     * that child and every child above it. If the climb reaches a view with no parent,
     * indexOfChild returns -1 and nothing is removed. Removing child 2 of 5 removes children 2, 3
     * and 4.
     */
    @Override
    public final void removeLifecycleContainer(LifecycleContainer rawScreen) {
        View screen = rawScreen;
        restoreCurrentScreen();
        final StackScreenContainer stackScreenContainer = stackContainer;
        View child = screen;
        while (true) {
            if (child.getParent() == stackScreenContainer || child.getParent() == null) {
                break;
            }
            child = (View) child.getParent();
        }
        final int index = stackScreenContainer.indexOfChild(child);
        if (index >= 0) {
            // i never changes: each removal shifts the next child down into index i, until the
            // child count drops to i.
            for (int i = index; i < stackScreenContainer.getChildCount();) {
                stackScreenContainer.removeViewAt(i);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public final void openCamera() {
        swipeContainer.swipeToVertex(cameraVertex);
    }

    @Override
    public final void resetSwipe() {
        showRecents();
    }

    @Override
    public void setSwipeContainerTouchTargetView(View delegate) {
        swipeContainer.setOverridingDelegate(delegate);
    }

    @Override
    public void setStackContainerTouchTargetView(View delegate) {
        stackContainer.setOverrideTouchDelegate(delegate);
    }

    @Override
    public final void setLoading(boolean loading) {
        // The loading flag is passed straight on as whether nested-scroll swiping is enabled.
        swipeContainer.setNestedScrollSwipeEnabled(loading);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean processed = false;
        // Every registered listener sees the event, because |= does not short-circuit, even after
        // one has handled it. The activity's default runs only if none of them did.
        for (KeyEventDispatcher.KeyListener listener : keyHandlers.listeners) {
            processed |= listener.onKeyDown(keyCode, event);
        }

        return processed || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean processed = false;
        // Same rule as onKeyDown: all listeners are called, and the default runs only if none
        // handled the event.
        for (KeyEventDispatcher.KeyListener listener : keyHandlers.listeners) {
            processed |= listener.onKeyUp(keyCode, event);
        }

        return processed || super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        boolean processed = false;
        // Same rule as onKeyDown, for long presses.
        for (KeyEventDispatcher.KeyListener listener : keyHandlers.listeners) {
            processed |= listener.onKeyLongPress(keyCode, event);
        }

        return processed || super.onKeyLongPress(keyCode, event);
    }

    /**
     * Clear all opened screens above the base screen
     */
    public final void clearStack() {
        final StackScreenContainer stackScreenContainer = stackContainer;
        // Pops from the top until one child remains, or none when keepBaseScreen is true. For
        // example, 4 children with keepBaseScreen false leaves only the child at index 0.
        while (stackScreenContainer.getChildCount() > (stackScreenContainer.keepBaseScreen ? 0 : 1)) {
            stackScreenContainer.removeViewAt(stackScreenContainer.getChildCount() - 1);
        }
    }

    /**
     * Open group chat profile screen (StackContainer)
     *
     * @param chat            data to open by
     * @param inviteLinkToken id of the chat taken from its invite link
     */
    public void openGroupChatProfile(UiContact chat, String inviteLinkToken) {
        // The group profile opens from the top edge, wrapped in a container that can be swiped
        // closed.
        addScreen(OpenAndSwipeToCloseScreenContainer.open(GroupChatProfileScreen_.create(this, chat, inviteLinkToken, null), Edge.TOP), false);
    }

    @Override
    public final void addContact(UiContact contact) {
        // Swipes to recents and opens the contact's chat, with false passed as isAnimate.
        openChat(contact, false);
    }

    /**
     * (re)Opens chat by contact
     *
     * @param contact   data to open chat with
     * @param isAnimate open the meme chat screen even if the recent is muted
     */
    public final void openChat(UiContact contact, boolean isAnimate) {
        // isAnimate is passed as openChatScreen's isGroup argument, which forces the meme chat
        // screen even for a muted recent. Its animate argument is always false from here.
        showRecents();
        openChatScreen(contact, isAnimate, false, null, false);
    }

    /**
     * Picks the screen type. A read-only contact, or a chat whose other role is readonly, gets the
     * channel screen. Otherwise isGroup or an unmuted recent gets the meme chat screen, and a
     * muted recent gets the plain chat screen. A missing recent, contact or chat counts as not
     * muted and not read-only.
     */
    void openChatScreen(final UiContact contact, boolean isGroup, boolean animate, final ChatControls.ControlType controlType, final boolean isLongTap) {
        final UiRecent recent = recentsStore.findRecent(contact.getKey());
        boolean isMuted = recent != null && recent.isMuted();
        Contact contactInfo = contactStore.findContact(contact.getKey());
        boolean isReadOnlyContact = contactInfo != null && contactInfo.readonly;
        // A ChatContact is used as it is; any other contact is looked up by key in chatLookup.
        ChatContact chat = contact instanceof ChatContact ? (ChatContact) contact : chatLookup.getChatBySn(contact.getKey());
        boolean isReadOnlyChat = chat != null && chat.getOtherRole() == MemberRole.readonly;
        LifecycleContainer screen;
        if (isReadOnlyContact || isReadOnlyChat) {
            screen = createScreenContainer(ChannelTelechatScreen_.create(this, contact));
        } else {
            if (isGroup || !isMuted) {
                final MemeChatScreen memeScreen = MemeChatScreen_.create(this, contact, animate, controlType);
                // Opening the camera waits until the enter swipe finishes: CAMERA opens it by tap,
                // isLongTap opens it in long-tap mode, and anything else opens nothing.
                screen = OpenChatScreenContainer.openWithListener(new OpenChatScreenContainer.OnEnterSwipeFinishedListener() {
                    @Override
                    public void onEnterSwipeFinished() {
                        if (controlType == ChatControls.ControlType.CAMERA) {
                            memeScreen.openCamera(false, St.defer(Statistics.Chat.class).cameraTapSent()); // tap on camera on memeScreen
                        } else if (isLongTap) {
                            memeScreen.openCamera(true, St.defer(Statistics.Chat.class).cameraLongtap()); // long tap on camera on memeScreen
                        }
                    }
                }, memeScreen);
            } else {
                screen = createScreenContainer(TelechatScreen_.create(this, contact)); // muted recent
            }
        }
        addScreen(screen, false);
    }

    /**
     * Wraps the screen in a container that closes by swiping toward the bottom edge. When that
     * swipe ends, the container is removed from the stack and the recents wiring is re-applied.
     * The cast below needs createForScreen to return a SwipeScreenContainer, or it throws
     * ClassCastException.
     */
    @Override
    public final LifecycleContainer createScreenContainer(AbstractTelechatScreen screen) {
        final LifecycleContainer container = SwipeToCloseScreenContainer.createForScreen(screen, Edge.BOTTOM);
        ((SwipeScreenContainer) container).setOnSwipeEndListener(new SwipeScreenContainer.SwipeEndListener() {
            @Override
            public void onSwipeEnd() {
                removeLifecycleContainer(container);
                onVertexSelected(recentVertex);
            }
        });
        return container;
    }

    /**
     * Opens people profile by sn
     *
     * @param sn            data to open profile by
     */
    void openPeopleProfile(final String sn) {
        // Fetches presence for sn and opens the profile with the first profile's display name, or
        // a null name when the response lists no profiles. On error, only a log line is written
        // and nothing opens.
        ProtoClient.ProtoCallback presenceCallback = new ProtoClient.ProtoCallback() {
            @Override
            public void onResponse(WimResponse result) {
                final List<Profile> profiles = ((GetPresenceResponse) result).getProfiles();
                final Profile profile = profiles.isEmpty() ? null : profiles.get(0);

                String username = null;
                if (profile != null) {
                    username = profile.getDisplayName();
                }
                openContactProfile(sn, username);
            }

            @Override
            public void onError2() {
                Log.e("MainActivity", "GetPresenceRequest failed");
            }
        };
        presenceController.requestPresence(sn, presenceCallback);
    }

    /**
     * Opens contact profile by sn
     *
     * @param sn            data to open profile by
     * @param username      a name of the user if it's known
     */
    void openContactProfile(final String sn, final String username) {
        // Builds a minimal contact from sn and the optional name, then hands it to removeContact,
        // which builds and pushes the profile screen.
        UiContact contact = new UiContact() {
            @Override
            public String getKey() {
                return sn;
            }

            @Override
            public String getName() {
                return username;
            }

            @Override
            public String getSortKey() {
                // empty, as for other contacts with no known avatar id (the avatar loader skips a null one)
                return "";
            }
        };
        removeContact(contact);
    }

    /**
     * Builds a swipe profile for the contact and pushes it. Its camera, gallery and sticker
     * controls open the chat with that control type, a camera long tap opens the chat in long-tap
     * mode, and any other control type is ignored.
     */
    @Override
    public final void removeContact(final UiContact contact) {
        SwipeProfileScreen profile = SwipeProfileScreen_.create(this, contact);
        // The profile is shown in CLOSE view mode and slides in from the bottom edge.
        profile.mode = SwipeProfileScreen.ViewMode.CLOSE;

        OpenAndSwipeToCloseScreenContainer screen = OpenAndSwipeToCloseScreenContainer.open(profile, Edge.BOTTOM);
        profile.setOnControlsClickListener(new SwipeProfileScreen.ControlsClickListener() {

            @SuppressWarnings("incomplete-switch")
            @Override
            public void onControlClick(ChatControls.ControlType type, View startView) {
                switch (type) {
                    case CAMERA:
                        openChatScreen(contact, false, false, ChatControls.ControlType.CAMERA, false);
                        break;
                    case GALLERY:
                        openChatScreen(contact, false, false, ChatControls.ControlType.GALLERY, false);
                        break;
                    case STICKER:
                        openChatScreen(contact, false, false, ChatControls.ControlType.STICKER, false);
                        break;
                }
            }
        });

        profile.setCameraLongTap(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                openChatScreen(contact, false, false, null, true);
                return true;
            }
        });

        addScreen(screen, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // If the update checker reports an active status, its json and url are passed to the
        // update activity and this activity finishes. The rest of onStart still runs afterwards.
        if (updateChecker.status.active) {
            final EventRegistry checker = updateChecker;
            final EventStatus status = checker.status;
            final Context context = checker.context;
            Intent intent = new Intent(context, UpdateActivity.class);
            intent.putExtra("json", status.json);
            intent.putExtra("url", status.url);
            startActivity(intent);
            finish();
        }
        updateChecker.addListener(updateListener);
        // The subscription is kept so onStop can unregister it. The border is also set at once
        // from hasNewEvents rather than waiting for the first change.
        eventListener = statusSource.addListener(new UnknownContactsManager.UnknownContactsListener() {
            @Override
            public void onChanged(boolean hasUnknownContacts) {
                setAvatarBorder(hasUnknownContacts);
            }
        });
        setAvatarBorder(statusSource.hasNewEvents());

        cameraViewStorage.cameraScreen = cameraScreen;

        // A 1×1 placeholder frame is added to cameraHost and passed to the camera controller on
        // enable; onStop removes all of cameraHost's children.
        FrameLayout placeholder = new FrameLayout(this);
        placeholder.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
        cameraHost.addView(placeholder);

        cameraController.enableCamera(true, placeholder);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Undoes onStart step by step: the update listener, the unknown-contacts subscription,
        // then the camera, which is disabled both before and after the stop event is sent.
        updateChecker.removeListener(updateListener);

        eventListener.unregister();

        cameraController.enableCamera(false, null);

        CameraController cc = cameraController;
        Logger.logCamera("CameraController.onStop --> onRecordingInterrupted");
        cc.getCameraEventHandler().onCameraStopped();
        cc.enableCamera(false, null);

        cameraHost.removeAllViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pops every layout off the storage stack and empties each non-null one, then stops
        // rendering and drops the camera view reference.
        final CameraViewStorage storage = cameraViewStorage;
        Logger.logCamera("CameraViewStorage.removeCameraView");
        while (!storage.layoutStack.isEmpty()) {
            FrameLayout layout = storage.layoutStack.pop();
            if (layout != null) {
                layout.removeAllViews();
            }
        }
        if (storage.cameraView != null) {
            storage.cameraView.stopRender();
        }
        storage.cameraView = null;
    }

    private final EventRegistry.EventListener updateListener = new EventRegistry.EventListener() {
    };

    private void setAvatarBorder(boolean set) {
        // The border shows while there are unknown contacts or new events, as reported by
        // statusSource.
        groupControls.setAvatarBorderVisible(set);
    }

}
