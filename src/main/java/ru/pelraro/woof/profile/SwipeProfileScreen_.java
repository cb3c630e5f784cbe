/*
 * Builds a SwipeProfileScreen for one contact and wires it to its inflated layout. The constructor
 * runs init_, which reads two margins from dimension resources and fetches the contacts controller
 * while this screen is registered with its own view-change notifier. create then calls
 * onFinishInflate, which inflates the layout once and fires onViewChanged. onViewChanged looks up
 * the child screens, builds the vertical navigation graph between the mini profile and the content
 * screen, fills the mini profile from the contact, and attaches the swipe, tap and count
 * listeners. closeMenu takes effect 50 ms after it is called, on the main thread.
 */
package ru.pelraro.woof.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Arrays;
import java.util.EnumMap;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.debug.AppSettings;
import ru.pelraro.woof.avatar.AvatarTarget;
import ru.pelraro.woof.controller.contacts.ContactsControllerImpl;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.lifecycle.Anchor;
import ru.pelraro.woof.lifecycle.Edge;
import ru.pelraro.woof.lifecycle.GroupNode;
import ru.pelraro.woof.lifecycle.NestedScrollLifecycleContainer;
import ru.pelraro.woof.lifecycle.SlideMode;
import ru.pelraro.woof.lifecycle.SwipeScreenContainer;
import ru.pelraro.woof.lifecycle.ViewNode;
import ru.pelraro.woof.screen.Screen;
import ru.pelraro.woof.util.ViewUtils;
import ru.pelraro.woof.widget.dialog.MenuDialog;
import ru.pelraro.woof.widget.dialog.MenuDialog_;
import ru.pelraro.woof.widget.dialog.MenuItem;

@SuppressLint("ViewConstructor")
public final class SwipeProfileScreen_
    extends SwipeProfileScreen
    implements HasViews, OnViewChangedListener
{

    /**
     * Prevents a second inflation if onFinishInflate is called again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private Handler mainHandler_ = new Handler(Looper.getMainLooper());

    private SwipeProfileScreen_(Context context, UiContact contact) {
        super(context, contact);
        init_();
    }

    /**
     * The screen is handed out with its views and listeners already set, because onFinishInflate
     * runs before create returns.
     */
    public static SwipeProfileScreen create(Context context, UiContact contact) {
        SwipeProfileScreen_ instance = new SwipeProfileScreen_(context, contact);
        instance.onFinishInflate();
        return instance;
    }

    // the layout is inflated only on the first call
    @Override
    public final void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.profile_swipe_screen, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The listener registration goes to this screen's own notifier, and restoring the previous
        // notifier afterwards leaves the shared one as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = getContext().getResources();
        // snapMarginTop is later passed to backgroundProfileScreen.setSnapMargin in onViewChanged.
        this.snapMarginTop = resources_.getDimensionPixelSize(R.dimen.profile_mini_container);
        this.snapMarginStart = resources_.getDimensionPixelSize(R.dimen.profile_snap_bottom_margin);
        this.contactController = ContactsControllerImpl.getInstance(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the type T is whatever the caller expects, so a mismatch fails only
        // where the result is used.
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        // These four views are used below without null checks, so the layout must contain each of
        // their ids; only profile_settings is checked.
        this.contentContainer = (SwipeScreenContainer) hasViews.internalFindViewById(R.id.swipe_container);
        this.miniProfileScreen = (MiniProfileScreen) hasViews.internalFindViewById(R.id.mini);
        this.backgroundProfileScreen = (BackgroundProfileScreen) hasViews.internalFindViewById(R.id.background);
        this.contentScreen = ((Screen) hasViews.internalFindViewById(R.id.empty));
        View view_profile_settings = hasViews.internalFindViewById(R.id.profile_settings);
        if (view_profile_settings!= null) {
            view_profile_settings.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(android.view.View view) {
                    SwipeProfileScreen screen = SwipeProfileScreen_.this;
                    MenuDialog dialog = MenuDialog_.newMenuDialog(screen.getContext());
                    // The first entry depends on the current block state, UNBLOCK when
                    // screen.blocked is set and IGNORE otherwise, and REPORT and DELETE always
                    // follow it, so the menu always has three items.
                    dialog.setItems(Arrays.asList(new MenuItem[]{screen.blocked
                            ? SwipeProfileScreen.SwipeMenuAction.UNBLOCK.createMenuItem(screen.getContext())
                            : SwipeProfileScreen.SwipeMenuAction.IGNORE.createMenuItem(screen.getContext()),
                            SwipeProfileScreen.SwipeMenuAction.REPORT.createMenuItem(screen.getContext()),
                            SwipeProfileScreen.SwipeMenuAction.DELETE.createMenuItem(screen.getContext())}));
                    // Choices go back to this screen through SwipeProfileScreenMenuItemListener,
                    // and the dialog is handed to the host activity's createDialog.
                    dialog.setListener(new SwipeProfileScreenMenuItemListener(screen));
                    screen.activity.createDialog(dialog);
                }

            }
            );
        }
        // the mini profile and the content screen are linked to each other by their edges
        GroupNode rootNode = new GroupNode(null);
        // Both view nodes share one group under a root with no parent, and that root is the graph
        // the container receives.
        GroupNode groupNode = new GroupNode(rootNode);
        contentNode = new ViewNode(groupNode, contentScreen);
        miniNode = new ViewNode(groupNode, this.miniProfileScreen);
        miniNode.linkParents();
        // The snap and contact lifecycle references both point at the mini node.
        snapScreenLifecycle = miniNode;
        contactScreenLifecycle = miniNode;
        // Leaving the mini profile through its bottom edge (a drag up, which its container, opened
        // from the bottom, leaves to it) leads to the content node, and the content's top edge back.
        EnumMap miniTransitions = new EnumMap<>(Edge.class);
        miniTransitions.put(Edge.BOTTOM, new Anchor(contentNode, SlideMode.FIRST));
        miniNode.setAnchors(miniTransitions);
        EnumMap contentTransitions = new EnumMap<>(Edge.class);
        contentTransitions.put(Edge.TOP, new Anchor(miniNode, SlideMode.FIRST));
        contentNode.setAnchors(contentTransitions);
        contentContainer.setVertexGraph(rootNode);
        // The contact is written straight into the mini profile's fields, so this block depends on
        // miniProfileScreen having been found above.
        MiniProfileScreen miniProfile = this.miniProfileScreen;
        UiContact contact = this.contact;
        miniProfile.contact = contact;
        // The stored contact's name first (a buddy without one goes by its sn), else the one given.
        miniProfile.nameView.setText(miniProfile.nameFormatter.getDisplayName(contact.getKey(), contact.getName()));
        miniProfile.controlsManager.getContact(contact.getKey());
        String sn = contact.getKey();
        miniProfile.shareLink = miniProfile.getResources().getString(R.string.profile_share_text, sn);
        // The screen name line is shown only when the networkStubEnabled setting is on; otherwise
        // it is GONE and takes no space.
        if (AppSettings.getInstance().networkStubEnabled) {
            miniProfile.screenNameView.setText(contact.getKey());
            miniProfile.screenNameView.setVisibility(View.VISIBLE);
        } else {
            miniProfile.screenNameView.setVisibility(View.GONE);
        }
        // Exactly one of the two groups is visible: the add-friend button when the contact lookup
        // returns null, and the controls when it finds the contact.
        boolean inContacts = miniProfile.controlsManager.getContact(miniProfile.contact.getKey()) != null;
        ViewUtils.setVisible(miniProfile.addFriendButton, !inContacts);
        ViewUtils.setVisible(miniProfile.controlsContainer, inContacts);
        // The AvatarTarget registered with the avatar loader is also stored on the mini profile.
        miniProfile.avatarTarget = new AvatarTarget(miniProfile.avatarView);
        miniProfile.avatarLoader.addCallback(contact, miniProfile.avatarTarget);
        // The background screen receives a count listener wrapping this screen, the contact's sn,
        // and the top margin read in init_.
        backgroundProfileScreen.setOnItemCountContentListener(new SwipeProfileScreenSnapCountListener(this));
        backgroundProfileScreen.setViewParams(this.contact.getKey());
        backgroundProfileScreen.setSnapMargin(snapMarginTop);
        // Swipes are reported through SwipeProfileScreenSnapSlideListener; swipeEndListener is
        // only stored here and is not registered with the container.
        contentContainer.setOnSwipeListener(new SwipeProfileScreenSnapSlideListener(this));
        swipeEndListener = new SwipeProfileScreenSwipeEndListener(this);
        contentContainer.setNestedScrollSwipeEnabled(true);
        // Looked up inside the mini profile, not in this screen's own view tree.
        anchorView = this.miniProfileScreen.findViewById(R.id.profile_mini_screen_content);
        contentContainer.setOnSingleTapListener(new SwipeProfileScreenOutsideTapListener(this));
    }

    @Override
    public final void closeMenu() {
        // The superclass closeMenu runs 50 ms later on the main thread, whichever thread calls
        // this method, so the menu is still open when this method returns.
        mainHandler_.postDelayed(new Runnable() {

            @Override
            public final void run() {
                SwipeProfileScreen_.super.closeMenu();
            }

        }
        , 50L);
    }

}
