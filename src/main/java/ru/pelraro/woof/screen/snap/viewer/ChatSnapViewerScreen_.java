/*
 * Builds a ChatSnapViewerScreen with its dependencies and layout through the AndroidAnnotations
 * view API. The constructor makes its own notifier current, registers the screen, fetches each
 * dependency with getInstance_ and then restores the previous notifier. build then calls
 * onFinishInflate, which inflates snap_viewer_screen once and notifies listeners. That runs
 * onViewChanged, which finds the swipe container and wraps it. showRemoveError is forced onto the
 * main thread.
 */
package ru.pelraro.woof.screen.snap.viewer;

import android.view.View;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.controller.profile.ProfileController_;
import ru.pelraro.woof.controller.snap.SnapCache_;
import ru.pelraro.woof.controller.snap.SnapController_;
import ru.pelraro.woof.controller.snap.SnapPlaybackSession_;
import ru.pelraro.woof.pager.SwipePageContainerView;

public final class ChatSnapViewerScreen_ extends ChatSnapViewerScreen implements HasViews, OnViewChangedListener {
    /**
     * Guards against inflating the layout twice when onFinishInflate runs more than once.
     */
    private boolean inflated = false;
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();
    /**
     * Bound to the main looper; used to move showRemoveError onto the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private ChatSnapViewerScreen_(Context context) {
        super(context);
        // Registration goes to the notifier that is current at the time, so this screen's notifier
        // is made current around it and the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.windowState = SnapViewerState_.getInstance_(this.getContext());
        this.snapController = SnapController_.getInstance_(this.getContext());
        this.snapSession = SnapPlaybackSession_.getInstance_(this.getContext());
        this.snapCache = SnapCache_.getInstance_(this.getContext());
        this.profileProvider = ProfileController_.getInstance_(this.getContext());
        this.snapPager = SnapPagerAdapter_.getInstance_(this.getContext());
        this.snapLoader = SnapStoryLoader_.getInstance_(this.getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * The constructor is private, so instances come only from here, already inflated and wired.
     */
    public static ChatSnapViewerScreen build(Context context) {
        ChatSnapViewerScreen_ builder = new ChatSnapViewerScreen_(context);
        builder.onFinishInflate();
        return builder;
    }

    @Override
    public final void onFinishInflate() {
        if(!this.inflated) {
            this.inflated = true;
            inflate(this.getContext(), R.layout.snap_viewer_screen, this);
            this.viewNotifier.notifyViewChanged(this);
        }

        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        this.swipeContainer = (SwipePageContainerView)hasViews.internalFindViewById(R.id.swipe_container);
        // Must follow the lookup, because wrapWithSwipeToClose reads swipeContainer's parent.
        this.wrapWithSwipeToClose();
    }

    @Override
    public final void showRemoveError() {
        // The removal failure can be reported off the main thread; the toast and resume are then
        // posted to the main looper.
        if(Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showRemoveError();
        } else {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    ChatSnapViewerScreen_.super.showRemoveError();
                }
            });
        }

    }
}
