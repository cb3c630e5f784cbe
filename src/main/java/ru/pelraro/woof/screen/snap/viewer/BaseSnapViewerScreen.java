/*
 * Shows snap stories as horizontally swiped pages in a full-screen viewer, pausing and resuming
 * the selected story as touches, lifecycle events and page changes arrive. A subclass constructor
 * injects the controller, cache, adapter and loader fields, then calls wrapWithSwipeToClose once
 * the layout's swipe container is found. onInit wires the pager, and onDetach releases what onInit
 * and the callbacks set up. The storyView field tracks the selected page and is read by most
 * callbacks. A shared SnapViewerState counts open viewers so the window background stays black
 * while any viewer is alive; subclasses only decide whether the snap belongs to the user.
 */
package ru.pelraro.woof.screen.snap.viewer;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import life.o.R;

import ru.pelraro.event.listener.Registration;
import ru.pelraro.woof.ScreenHost;
import ru.pelraro.woof.controller.profile.ProfileController;
import ru.pelraro.woof.controller.snap.SnapCache;
import ru.pelraro.woof.controller.snap.SnapController;
import ru.pelraro.woof.controller.snap.SnapPlaybackSession;
import ru.pelraro.woof.lifecycle.SwipeDirection;
import ru.pelraro.woof.lifecycle.SwipeScreenContainer;
import ru.pelraro.woof.lifecycle.SwipeToCloseScreenContainer;
import ru.pelraro.woof.pager.OnPageBindListener;
import ru.pelraro.woof.pager.OnPageSelectedListener;
import ru.pelraro.woof.pager.PageView;
import ru.pelraro.woof.pager.PageViewFactory;
import ru.pelraro.woof.pager.PagerConfig;
import ru.pelraro.woof.pager.SwipePageContainerView;
import ru.pelraro.woof.screen.Screen;
import ru.pelraro.woof.screen.snap.Snap;
import ru.pelraro.woof.screen.snap.SnapItem;
import ru.pelraro.woof.util.ListenerStubs;
import ru.pelraro.woof.util.UiUtils;

public abstract class BaseSnapViewerScreen extends Screen {
    private final ScreenHost host;
    /**
     * Pager view found in the inflated layout; after wrapWithSwipeToClose its parent is the
     * swipe-to-close wrapper rather than the layout.
     */
    SwipePageContainerView swipeContainer;
    SnapPagerAdapter snapPager;
    SnapStoryLoader snapLoader;

    /**
     * Page currently selected in the pager; null until the first onPageSelected call.
     */
    protected SnapStoryView storyView;
    /**
     * State shared between viewers: viewerCount, hintShown and tutorialShown are changed here.
     */
    SnapViewerState windowState;

    SnapController snapController;
    SnapPlaybackSession snapSession;
    SnapCache snapCache;
    ProfileController profileProvider;

    public BaseSnapViewerScreen(Context context) {
        super(context);
        // The cast throws ClassCastException unless the context implements ScreenHost, so screens
        // must be built with the hosting activity as context.
        host = (ScreenHost) context;
    }

    /**
     * Replaces swipeContainer with a SwipeToCloseScreenContainer around it, at the same child
     * index so its position among siblings is kept. swipeContainer must already sit in a ViewGroup
     * parent, or the cast or getParent call fails.
     */
    final void wrapWithSwipeToClose() {
        ViewGroup parent = (ViewGroup) swipeContainer.getParent();
        int indexOf = parent.indexOfChild(swipeContainer);
        // Detaching first frees the view to be placed inside the wrapper, since an Android view
        // can have only one parent.
        parent.removeView(swipeContainer);

        final SwipeToCloseScreenContainer container = SwipeToCloseScreenContainer.wrap(swipeContainer, SwipeDirection.BOTTOM);
        parent.addView(container, indexOf);

        configureContainer(container);
    }

    /**
     * Swiping the container to its end closes this screen; a fling resnaps the shown snap.
     * Overrides should call super to keep these listeners, as FullscreenSnapViewer does.
     */
    protected void configureContainer(final SwipeScreenContainer container) {
        container.setOnSwipeEndListener(new SwipeScreenContainer.OnSwipeEndListener() {
            @Override
            public final void onSwipeEnd() {
                host.closeScreen(BaseSnapViewerScreen.this);
            }
        });

        container.setOnFlingListener(new SwipeScreenContainer.OnFlingListener() {
            @Override
            public final void onFling() {
                // A fling on the user's own snap does nothing; on someone else's it resnaps the
                // snap on screen, if a page is selected and has one.
                if (!isOwnSnap()) {
                    SnapItem currentSnap = null;
                    if (storyView != null) {
                        currentSnap = storyView.getCurrentSnap();
                    }
                    if (currentSnap != null) {
                        resnap(currentSnap);
                    }
                }
            }
        });
    }

    @Override
    protected final boolean isSwipeToCloseEnabled() {
        return false;
    }


    @Override
    public void onResume() {
        super.onResume();
        resumeStory();
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        getActivity().enterFullscreen();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            pauseStory();
        } else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL
                || event.getActionMasked() == MotionEvent.ACTION_UP) {
            resumeStory();
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public final void onPause() {
        super.onPause();
        pauseStory();
        // USE_DEFAULT_STREAM_TYPE returns volume key handling to the system default.
        getActivity().setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
        getActivity().exitFullscreen();
    }

    @Override
    public void onInit() {
        super.onInit();
        PagerConfig<SnapStory> pagerConfig = new PagerConfig<>(this.snapPager, new PageViewFactory<SnapStory>() {
            @Override
            public final PageView<SnapStory> createView(Context context) {
                return SnapStoryView_.build(context, isOwnSnap(), getOnFirstLastPageShiftListener());
            }
        });
        // On a page change the old page is marked unselected and its playback stopped before the
        // new page is selected. Playback starts only if the new page already has a playback
        // object. The resnap listener is set again on every selection.
        OnPageSelectedListener pageCallback = new OnPageSelectedListener<SnapStory>() {
            @Override
            public final void onPageSelected(PageView<SnapStory> view) {
                if (storyView != null) {
                    storyView.selected = false;
                    if (storyView.playback != null) {
                        storyView.playback.stop();
                    }
                }
                storyView = (SnapStoryView) view;
                storyView.selected = true;
                if (storyView.playback != null) {
                    storyView.startPlayback();
                }
                storyView.setOnResnapListener(new ResnapListener() {
                    @Override
                    public final void onResnap(SnapItem snap) {
                        resnap(snap);
                    }
                });
            }
        };

        pagerConfig.selectionListeners.add(pageCallback);
        // Binding the adapter's END item, compared by reference, closes the screen.
        pagerConfig.setOnPageBindListener(new OnPageBindListener() {
            @Override
            public final void onPageBind(PageView view, Object item) {
                if (((SnapStory) item) == SnapPagerAdapter.END) {
                    host.closeScreen(BaseSnapViewerScreen.this);
                }
            }
        });

        this.swipeContainer.setConfig(pagerConfig);
        // Incremented here and decremented in onDetach; the background stays black while the count
        // is above zero.
        windowState.viewerCount++;
        ((Activity) getContext()).getWindow().setBackgroundDrawableResource(android.R.color.black);
    }

    /*package*/
    final void resnap(SnapItem snap) {
        host.resnap(snap, new ScreenHost.ResnapCallback() {
            @Override
            public final void onResnapped() {
                // The callback may arrive later; nothing is shown if no page is selected by then.
                if (storyView != null) {
                    Context context = getContext();
                    Toast toast = new Toast(context);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    View view = LayoutInflater.from(context).inflate(R.layout.rocket_toast, null);
                    final RocketToastHolder holder = new RocketToastHolder(view);

                    // Setting the current value to 0 and the end value to 1 starts the spring
                    // moving from 0 toward 1.
                    holder.scaleSpring.setCurrentValue(0d);
                    holder.scaleSpring.setEndValue(1d);

                    // These start values equal what the spring listener sets at val 0, so the
                    // rocket does not jump when the first update arrives.
                    holder.rocketView.setScaleX(2f);
                    holder.rocketView.setScaleY(2f);
                    holder.rocketView.setAlpha(0f);
                    holder.scaleSpring.addListener(new com.facebook.rebound.SimpleSpringListener() {
                        @Override
                        public final void onSpringUpdate(com.facebook.rebound.Spring spring) {
                            // Scale is 2 - val and alpha is val: at val 0.5 the rocket is at scale
                            // 1.5 and half opacity, and at val 1 at scale 1 and fully opaque.
                            float val = (float) spring.getCurrentValue();
                            holder.rocketView.setScaleX(2f - val);
                            holder.rocketView.setScaleY(2f - val);
                            holder.rocketView.setAlpha(val);
                        }
                    });

                    // The whole toast grows from 0.8 to 1 and fades in linearly over 200 ms, while
                    // the spring animates the rocket inside it.
                    holder.toastView.setScaleX(.8f);
                    holder.toastView.setScaleY(.8f);
                    holder.toastView.setAlpha(0f);
                    holder.toastView.animate().scaleX(1f).scaleY(1f).alpha(1f)
                            .setInterpolator(new LinearInterpolator())
                            .setDuration(200).start();

                    toast.setView(view);
                    toast.show();

                    storyView.snapControls.showResnapped();
                }
            }
        });
    }


    @Override
    public final void onDetach() {
        snapPager.recycle();
        if (listenerHandle != null) {
            listenerHandle.unregister();
            listenerHandle = null;
        }
        snapSession.release();

        SnapViewerState state = windowState;
        state.hintShown = false;
        state.tutorialShown = false;

        windowState.viewerCount--;
        // Uses <= 0 rather than == 0, so an unbalanced count still restores the background.
        if (windowState.viewerCount <= 0) {
            ((Activity) getContext()).getWindow().setBackgroundDrawableResource(R.color.background);
        }

        super.onDetach();
    }

    /**
     * Registration of the most recent snap removal callback; set in onRemoveSnap and cleared in
     * onDetach.
     */
    private Registration listenerHandle;

    private void resumeStory() {
        if (storyView != null) storyView.resume();
    }

    private void pauseStory() {
        if (storyView != null) storyView.pause();
    }

    protected final void dismissStory() {
        if (storyView != null) storyView.dismiss();
    }

    /**
     * Every page the factory creates gets this same listener instance.
     */
    public SnapStoryView.OnFirstLastPageShiftListener getOnFirstLastPageShiftListener() {
        return storyListener;
    }

    protected abstract boolean isOwnSnap();

    /**
     * Receives events from story pages: reaching either end, opening a story, removing a snap or
     * closing.
     */
    private final SnapStoryView.OnFirstLastPageShiftListener storyListener = new SnapStoryView.OnFirstLastPageShiftListener() {
        @Override
        public final void onClose() {
            host.closeScreen(BaseSnapViewerScreen.this);
        }

        @Override
        public final void onOpenStory(String nextSn) {
            if (storyView.getBound().ownerSn.equals(nextSn)) {
                SnapStory cached = snapCache.getLoadedStory(nextSn);
                // A loaded story with no snaps counts as missing, so the stored copy is tried
                // next; if neither exists, the story is loaded before rewinding.
                if ((cached == null || cached.snaps.isEmpty())) {
                    cached = snapCache.getStoredStory(nextSn);
                }
                if (cached != null) {
                    rewind();
                } else {
                    snapLoader.load(nextSn, new SnapCache.StoryCallback() {
                        @Override
                        public final void onStoryLoaded(SnapStory snap) {
                            rewind();
                        }
                    });
                }
            } else {
                OnePersonSnapViewerScreen screen = OnePersonSnapViewerScreen_.build(getContext());
                OnePersonSnapViewerScreen.Params params = new OnePersonSnapViewerScreen.Params();
                params.sn = nextSn;
                params.nested = true;
                screen.setParams(params);
                host.openScreen(screen);
            }
        }

        @Override
        public final void onRemoveSnap(final Snap snap) {
            ListenerStubs.Stub removeListener = ListenerStubs.wrap(new SnapController.RemoveCallback() {
                @Override
                public final void onRemoveFailed() {
                    showRemoveError();
                }
            });
            snapController.removeSnap(snap, removeListener);
            // Each removal replaces the previous handle, so onDetach unregisters only the latest
            // one.
            listenerHandle = removeListener;
        }

        @Override
        public final void onShiftPastLast() {
            // Scrolls the pager one full width to the left over 250 ms to reveal the next story.
            swipeContainer.animateShift(0, -swipeContainer.getMeasuredWidth(), 250);
        }

        @Override
        public final void onShiftBeforeFirst() {
            // Scrolls back one width when there is a previous story; on the first story it
            // dismisses the story instead.
            if (snapPager.hasPrevious()) {
                swipeContainer.animateShift(0, swipeContainer.getMeasuredWidth(), 250);
            } else {
                dismissStory();
            }
        }
    };

    /**
     * Moves the selected story to its first snap; storyView must be non-null here.
     */
    public final void rewind() {
        storyView.storyPager.moveTo(0);
    }

    /**
     * Subclasses such as ChatSnapViewerScreen_ override this to run it on the main thread.
     */
    void showRemoveError() {
        UiUtils.showToast(getContext(), R.string.snap_remove_error);
        resumeStory();
    }

    /**
     * Holds one toast's views and its own SpringSystem, so every toast animates independently.
     */
    private static final class RocketToastHolder {
        final com.facebook.rebound.SpringSystem springSystem = com.facebook.rebound.SpringSystem.create();
        /**
         * Rebound SpringConfig takes tension then friction.
         */
        final com.facebook.rebound.Spring scaleSpring = springSystem.createSpring()
                .setSpringConfig(new com.facebook.rebound.SpringConfig(950.0, 11.0));

        final View toastView;
        final View rocketView;

        RocketToastHolder(View view) {
            toastView = view;
            rocketView = view.findViewById(R.id.rocket);
        }
    }

    interface ResnapListener {
        void onResnap(SnapItem snap);
    }
}
