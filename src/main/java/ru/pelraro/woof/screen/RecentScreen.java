/*
 * Shows the recents list as a three-column grid and routes its taps to navigation. afterViews
 * assembles one adapter from a snap widget section, a section of recent contacts, a section of
 * invite suggestions and a bottom spacer. It stores that adapter on the list controller and hands
 * it to the RecyclerView. Taps open a contact, the invite screen, sharing, a snap viewer or the
 * camera, and a long press on a recent item can open a PtsOverlay centred on its avatar. onResume
 * and onPause toggle the running flag of the recents manager, and onResume may also show a
 * tutorial.
 */
package ru.pelraro.woof.screen;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import life.o.R;

import ru.pelraro.jproto.wim.dto.SnapUser;
import ru.pelraro.woof.ActivityHost;
import ru.pelraro.woof.adapter.AdapterBuilder;
import ru.pelraro.woof.adapter.ItemDecorator;
import ru.pelraro.woof.camera.CameraController;
import ru.pelraro.woof.camera.CameraSupportScreen;
import ru.pelraro.woof.chat.ChatSender;
import ru.pelraro.woof.controller.PermissionManager;
import ru.pelraro.woof.controller.recents.RecentItemView;
import ru.pelraro.woof.controller.recents.RecentsManager;
import ru.pelraro.woof.controller.recents.UiRecent;
import ru.pelraro.woof.controller.snap.SnapAccessChecker;
import ru.pelraro.woof.screen.pts.PtsOverlay;
import ru.pelraro.woof.screen.pts.PtsOverlay_;
import ru.pelraro.woof.screen.recent.RecentListController;
import ru.pelraro.woof.screen.recent.RecentListItemIdProvider;
import ru.pelraro.woof.screen.recent.RecentListItemViewFactory;
import ru.pelraro.woof.screen.recent.RecentListItemClickBinder;
import ru.pelraro.woof.screen.recent.RecentListItemLongPressBinder;
import ru.pelraro.woof.screen.recent.RecentListInviteViewFactory;
import ru.pelraro.woof.screen.recent.RecentListInviteClickBinder;
import ru.pelraro.woof.screen.recent.SharingInviteList;
import ru.pelraro.woof.screen.snap.SnapItem;
import ru.pelraro.woof.screen.snap.SnapWidget;
import ru.pelraro.woof.screen.snap.viewer.SnapViewerScreen;
import ru.pelraro.woof.screen.snap.viewer.SnapViewerScreen_;
import ru.pelraro.woof.screen.tutorial.TutorialScreenBase;
import ru.pelraro.woof.screen.tutorial.TutorialScreen_;
import ru.pelraro.woof.statistics.St;
import ru.pelraro.woof.statistics.Statistics;
import ru.pelraro.woof.util.PermissionUtils;
import ru.pelraro.woof.util.ViewUtils;

public class RecentScreen extends CameraSupportScreen {
    RecyclerView recentList;

    View searchBar;
    TextView searchBarText;
    ImageView addButton;
    PermissionManager controller;
    ShareSheetController screenNavigator;

    RecentsManager recentsManager;
    SnapAccessChecker snapAccessChecker;
    TutorialScreenBase tutorialState;
    RecentListController recentListController;

    /**
     * The hosting context is cast once in the constructor, so any context that does not implement
     * ActivityHost makes construction throw ClassCastException.
     */
    final ActivityHost mainNavigator;

    /**
     * Pixel distances, read from dimension resources, measured up from this view's bottom edge;
     * the long-press handler compares avatar bottoms against them.
     */
    int longTapBottomOffset;
    int smallSwapBeginOffset;
    int horizontalPadding;

    String shareText;

    public RecentScreen(final Context context) {
        this(context, null);
    }

    public RecentScreen(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mainNavigator = (ActivityHost) context;
    }

    /**
     * Ignores a null snap. The third argument is true only when snapAccessChecker reports the snap
     * as not yet viewed.
     */
    private void showSnap(SnapItem snap) {
        if (snap != null) {
            SnapViewerScreen viewer = SnapViewerScreen_.create(getContext());
            viewer.setStoryParams(snap.snapStory.sn, SnapUser.Label.buddy, !snapAccessChecker.isSnapViewed(snap));
            mainNavigator.addLifecycleContainer(viewer);
        }
    }

    /**
     * Hides the search bar until the next onResume, which makes it visible again.
     */
    void onSearchClicked() {
        mainNavigator.hideStack();
        searchBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Expects recentListController, screenNavigator and the other collaborators to be set and all
     * views bound before it runs, since it reads them directly.
     */
    void afterViews() {
        searchBarText.setText(R.string.search_chat_title);
        RecentListController listController = this.recentListController;
        RecentListController.RecentItemListener listener = new RecentListController.RecentItemListener() {

            @Override
            public void onRecentClicked(UiRecent recent) {
                mainNavigator.addContact(recent);
            }

            @Override
            public void onInviteClicked() {
                mainNavigator.addLifecycleContainer(InviteScreen_.create(getContext()));
            }

            @Override
            public void onSharingClicked() {
                screenNavigator.share(new ChatSender.TextItem(shareText));
            }

            @Override
            public void onSnapClick(SnapItem snap) {
                showSnap(snap);
            }

            @Override
            public void onStubClick() {
                mainNavigator.openCamera();
            }
        };
        RecentListController.RecentItemClickListener longTapListener = new RecentListController.RecentItemClickListener() {

            @Override
            public void onItemClick(RecentItemView view) {
                // The permission request is fired first, but the checks below read the current
                // grant state, so a long press made before both camera and microphone are granted
                // does nothing.
                controller.requestCameraPermission(getActivity());
                if (PermissionUtils.hasPermission(getContext(), "android.permission.CAMERA")
                        && PermissionUtils.hasPermission(getContext(), "android.permission.RECORD_AUDIO")) {
                    Rect avatarRect = view.getAvatarRect();
                    // Example: with getBottom() 1000, longTapBottomOffset 100 and
                    // smallSwapBeginOffset 300, an avatar bottom of 950 shows nothing, 850 shows
                    // the overlay with the small swap offset, and 600 shows it without.
                    if (avatarRect.bottom <= getBottom() - longTapBottomOffset) {
                        PtsOverlay overlay = PtsOverlay_.create(getContext(), St.defer(Statistics.Recent.class).sentPts());
                        // The overlay is added to the host before it is configured, and then
                        // becomes the swipe container's touch target.
                        mainNavigator.addLifecycleContainer(overlay);
                        if (avatarRect.bottom > getBottom() - smallSwapBeginOffset) {
                            overlay.setIsSmallSwapOffset(true);
                        }
                        overlay.setCentralRect(avatarRect);
                        overlay.setContact(view.getBoundRecent());
                        mainNavigator.setSwipeContainerTouchTargetView(overlay);
                    }
                }
            }
        };
        AdapterBuilder builder = new AdapterBuilder();
        // Sections are added to the builder in this order: the snap widget, then recents, then
        // invite suggestions, then the spacer.
        SnapWidget snapWidget = listController.snapHelper;
        snapWidget.addRecentSection(builder, snapWidget.createAdapter(snapWidget.recentSection, listener), R.id.recent_snap_widget);
        AdapterBuilder.ItemBuilder recentsSection = builder.builder().addDecoratedFactory(0,
                new RecentListItemViewFactory(listController),
                new RecentListItemClickBinder(listController, listener),
                new RecentListItemLongPressBinder(listController, listController.context, longTapListener));
        recentsSection.identifier = new RecentListItemIdProvider(listController);
        recentsSection.source = listController.controller;
        recentsSection.decoration = listController.spacingDecoration;
        recentsSection.setBinder(new ItemDecorator()).attach();
        AdapterBuilder.ItemBuilder suggestionsSection = builder.builder().addDecoratedFactory(0,
                new RecentListInviteViewFactory(listController),
                new RecentListInviteClickBinder(listController, listener));
        suggestionsSection.decoration = listController.spacingDecoration;
        suggestionsSection.identifier = SharingInviteList.ID_PROVIDER;
        suggestionsSection.source = listController.inviteAdapter;
        suggestionsSection.setBinder(new ItemDecorator()).attach();
        builder.addSpacer(R.dimen.main_activity_recycler_view_margin_bottom, null);
        // Storing the adapter on the controller matters because the span lookup below reads
        // recentListController.adapter, and listController is that same object.
        listController.adapter = builder.build();
        // Three spans, vertical orientation (1), not reversed.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3, 1, false);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                // Worked cases: with 9 items the last position is 8 and 8 % 3 == 2, so it spans 3;
                // with 7 items position 6 has 6 % 3 == 0 and spans 2; with 8 items position 7
                // spans 1. Position 0 always spans the full row of 3.
                int lastPosition = recentListController.adapter.getItemCount() - 1;
                // the first item and some trailing items take more than one column
                return position != 0 && (position != lastPosition || position % 3 != 2)
                        ? position == lastPosition && position % 3 == 0 ? 2 : 1
                        : 3;
            }
        });
        recentList.setLayoutManager(manager);
        // Tells RecyclerView that changes to adapter content do not change its own size, so it can
        // skip re-measuring itself.
        recentList.setHasFixedSize(true);
        recentList.setAdapter(recentListController.adapter);
        // A zero change duration makes item updates apply at once instead of cross-fading.
        recentList.setItemAnimator(new DefaultItemAnimator() {

            @Override
            public long getChangeDuration() {
                return 0L;
            }
        });
    }

    @Override
    public final boolean onBackPressed() {
        // An open bottom sheet absorbs the back press; only when dismissSheet returns false does
        // the base class handle it.
        return screenNavigator.dismissSheet() || super.onBackPressed();
    }

    @Override
    public final void onResume() {
        super.onResume();
        St.send(Statistics.Screen.class).recent();

        // Posting defers the lookup until the list has laid out. If the view at adapter position 1
        // is missing or is not a RecentItemView, the rect stays empty and the tutorial is still
        // shown with it.
        if (tutorialState.shouldShowTutorial()) {
            recentList.post(new Runnable() {

                @Override
                public void run() {
                    Rect rect = new Rect();
                    View firstChild = recentList.getLayoutManager().findViewByPosition(1);
                    if (firstChild instanceof RecentItemView) {
                        firstChild.getGlobalVisibleRect(rect);
                    }
                    mainNavigator.addLifecycleContainer(TutorialScreen_.create(getContext(), rect));
                }
            });
        }

        // Paired with onPause, which clears the flag, so running is true only while this screen is
        // resumed.
        recentsManager.running = true;
        recentsManager.schedulePrefetch();
        ViewUtils.setVisible(searchBar, true);
    }

    @Override
    protected CameraSupportScreen.BlurConfig getDefaultBlurConfig() {
        return new CameraSupportScreen.FullBlurConfig(CameraController.PostRenderEffect.SIDE_SCREEN);
    }

    @Override
    public final void onPause() {
        super.onPause();
        recentsManager.running = false;
    }

}
