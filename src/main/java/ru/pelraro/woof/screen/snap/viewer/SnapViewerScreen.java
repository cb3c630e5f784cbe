/*
 * Shows one user's snap groups in a swipe-to-close pager. onAttach wires the SnapGroupPager and a
 * SnapStoryView page factory into the container. It tracks the bound page to release the previous
 * frame and mark snaps viewed, and closes when a placeholder end page is bound. Only then does it
 * start loading through setPagerData. Touches, pause and resume pause or resume the current
 * frame's playback, and onDetach unregisters the pager's load subscription and any pending delete
 * callback.
 */
package ru.pelraro.woof.screen.snap.viewer;

import android.content.Context;
import android.view.MotionEvent;

import life.o.R;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.jproto.wim.dto.SnapUser;
import ru.pelraro.woof.ActivityHost;
import ru.pelraro.woof.controller.profile.Profile;
import ru.pelraro.woof.controller.profile.ProfileStore;
import ru.pelraro.woof.controller.snap.SnapControllerBase;
import ru.pelraro.woof.lifecycle.Marker;
import ru.pelraro.woof.pager.PageBoundListener;
import ru.pelraro.woof.pager.PageFactory;
import ru.pelraro.woof.pager.PageView;
import ru.pelraro.woof.pager.PagerConfig;
import ru.pelraro.woof.screen.Screen;
import ru.pelraro.woof.screen.snap.SnapItem;
import ru.pelraro.woof.statistics.St;
import ru.pelraro.woof.statistics.Statistics;
import ru.pelraro.woof.util.CallbackHolder;
import ru.pelraro.woof.util.ViewUtils;

public class SnapViewerScreen extends Screen implements Marker {

    SnapGroupPager            pager;
    SwipeToCloseSwipePageContainer pageContainer;
    ProfileStore              profileController;
    SnapControllerBase        snapRepository;

    int                       secondaryTextColor;
    int colorAccent;

    private final ActivityHost navigator;

    private String                  login;
    private SnapUser.Label label;

    private boolean              labelLoad;
    private SnapStoryView        currentStoryView;
    private Subscription         subscription;
    /**
     * Page callbacks shared by every SnapStoryView the factory creates.
     */
    private final SnapStoryView.SnapStoryListener storyListener = new SnapStoryView.SnapStoryListener() {
        @Override
        public void onDelete(final SnapItem item) {
            // The handle is kept in subscription so onDetach can unregister it; a newer delete
            // replaces the stored handle.
            final CallbackHolder.CallbackRef handle = CallbackHolder.register(SnapControllerBase.SnapStateListener.class, new SnapControllerBase.SnapStateListener() {
                @Override
                public void onSuccess() {
                    // index 0 holds the leading placeholder, the group follows it
                    final SnapViewerItem snapViewerItem = pager.snapGroups.get(1);
                    snapViewerItem.snaps.remove(item);
                    // A group left with no snaps is taken out of the pager list before the change
                    // is announced.
                    if (snapViewerItem.snaps.isEmpty()) {
                        pager.snapGroups.remove(snapViewerItem);
                    }
                    pager.notifyDataSetChanged();
                }

                @Override
                public void onError() {
                    // Shows a toast and resumes the current frame, on the main thread in
                    // SnapViewerScreen_.
                    showRemoveError();
                }
            });
            snapRepository.deleteSingleSnap(item, handle);
            subscription = handle;
        }

        @Override
        public void onLastPageReached() {
            // Passes the negative measured width while onFirstPageReached passes the positive one,
            // so the two ends move the container in opposite directions.
            pageContainer.animateTo(0, -pageContainer.getMeasuredWidth(), 250);
        }

        @Override
        public void onFirstPageReached() {
            pageContainer.animateTo(0, pageContainer.getMeasuredWidth(), 250);
        }
    };

    public SnapViewerScreen(final Context context) {
        super(context);

        // The Context must implement ActivityHost or construction throws ClassCastException;
        // closing the screen goes through it.
        navigator = (ActivityHost) context;
    }

    /**
     * Must be called before onAttach, which hands these values to pager.setPagerData;
     * isIncoming picks the load path there.
     */
    public void setStoryParams(final String login, final SnapUser.Label label, final boolean isIncoming) {
        this.login = login;
        this.label = label;
        labelLoad = isIncoming;
    }

    @Override
    public void onAttach() {
        super.onAttach();

        final Profile ownProfile = profileController.getProfile();
        // Compares the signed-in login with the viewed one; every page is built with this flag,
        // and a null profile counts as someone else's story.
        final boolean ownStory = ownProfile != null && ownProfile.credentials.getLogin().equals(login);
        final PagerConfig<SnapViewerItem> config = new PagerConfig<>(pager, new PageFactory<SnapViewerItem>() {
            @Override
            public PageView<SnapViewerItem> createPage(final Context context) {
                return SnapStoryView_.create(context, ownStory, storyListener);
            }
        });
        pageContainer.setConfig(config);
        // Swiping the container away removes this screen from the host.
        pageContainer.setOnCloseListener(new SwipeToCloseSwipePageContainer.CloseListener() {
            @Override
            public void onClose() {
                navigator.removeLifecycleContainer(SnapViewerScreen.this);
            }
        });
        config.subscribe(new PageBoundListener<SnapViewerItem>() {
            @Override
            public void onPageBound(final PageView view, final SnapViewerItem boundItem) {
                // The previous page is marked hidden and its frame released before the newly bound
                // page is taken as current.
                if (currentStoryView != null) {
                    final SnapStoryView previousView = currentStoryView;
                    previousView.shown = false;
                    if (previousView.currentFrame != null) {
                        previousView.currentFrame.release();
                    }
                }
                currentStoryView = (SnapStoryView) view;
                currentStoryView.shown = true;
                // Marking viewed waits until the page has a frame.
                if (currentStoryView.currentFrame != null) {
                    currentStoryView.markSnapViewed();
                }
                // The placeholders sit at both ends, so paging past the first or last group closes
                // the viewer.
                if (boundItem == SnapGroupPager.placeholderItem) {
                    navigator.removeLifecycleContainer(SnapViewerScreen.this);
                }
            }
        });
        // Loading starts only after the config and bind listener are set up, using the values from
        // setStoryParams.
        pager.setPagerData(login, label, labelLoad);
    }

    @Override
    public void onResume() {
        super.onResume();
        St.send(Statistics.Screen.class)
                   .snap();
        startPlayback();
        getActivity().onSnapScreenResumed();
    }

    @Override
    protected boolean isStatusBarEnabled() {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Holding a finger down pauses the current snap, and lifting or cancelling resumes it. The
        // event is always passed on, so paging and swiping still see it.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            pausePlayback();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL || ev.getActionMasked() == MotionEvent.ACTION_UP) {
            startPlayback();
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
        getActivity().onSnapScreenPaused();
    }

    @Override
    public void onDetach() {
        // Releasing the pager's load handle and any delete handle here pairs with their
        // registration in onAttach and onDelete.
        pager.detach();
        if (subscription != null) {
            subscription.unregister();
            subscription = null;
        }
        super.onDetach();
    }

    void showRemoveError() {
        ViewUtils.showToast(getContext(), R.string.snap_remove_error);
        startPlayback();
    }

    /**
     * Does nothing until a page is bound and has a frame; startPlayback follows the same guard.
     */
    private void pausePlayback() {
        if (currentStoryView != null) {
            final SnapStoryView storyView = currentStoryView;
            if (storyView.currentFrame != null) {
                storyView.currentFrame.snapPage.pausePlayback();
            }
        }
    }

    private void startPlayback() {
        if (currentStoryView != null) {
            final SnapStoryView storyView = currentStoryView;
            if (storyView.currentFrame != null) {
                storyView.currentFrame.snapPage.resumePlayback();
            }
        }
    }
}
