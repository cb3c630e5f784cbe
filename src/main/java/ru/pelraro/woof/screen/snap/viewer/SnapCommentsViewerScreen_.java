/*
 * Builds a SnapCommentsViewerScreen in code for a given comment list. create constructs the view,
 * obtains the snap repository, presenter and other sources from their factories, then calls
 * onFinishInflate to inflate snap_viewer_screen and set up the pager from the swipe container.
 * refresh always runs its work on the main thread.
 */
package ru.pelraro.woof.screen.snap.viewer;

import android.view.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.pager.SwipePageContainerView;
import ru.pelraro.woof.screen.snap.SnapInfo;

@SuppressLint("ViewConstructor")
public final class SnapCommentsViewerScreen_ extends SnapCommentsViewerScreen
        implements HasViews, OnViewChangedListener {
    /**
     * Notifier owned by this view; init swaps it in so that the listener registration targets it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private boolean alreadyInflated_ = false;
    /**
     * Main-looper handler that moves refresh calls made on other threads onto the main thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public static SnapCommentsViewerScreen create(final Context context, final List<? extends SnapInfo> commentsList) {
        final SnapCommentsViewerScreen_ view = new SnapCommentsViewerScreen_(context, commentsList);
        // Called by hand, since a view built in code is never inflated from XML, which is where
        // onFinishInflate would otherwise come from.
        view.onFinishInflate();
        return view;
    }

    private SnapCommentsViewerScreen_(final Context context, final List<? extends SnapInfo> commentsList) {
        super(context, commentsList);
        init();
    }

    private void init() {
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectDependencies();
        // Restores the previous notifier so enclosing views keep their own registrations.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void injectDependencies() {
        this.snapRepository = ru.pelraro.woof.controller.snap.SnapRepositoryFactory.obtain(this.getContext());
        this.presenter = ru.pelraro.woof.screen.snap.viewer.SnapPresenterFactory.obtain(this.getContext());
        this.profileSource = ru.pelraro.woof.controller.profile.ProfileSourceFactory.obtain(this.getContext());
        this.viewerState = ru.pelraro.woof.controller.snap.ViewerStateFactory.obtain(this.getContext());
        this.navigator = ru.pelraro.woof.screen.snap.viewer.SnapNavigatorFactory.obtain(this.getContext());
        this.commentSource = ru.pelraro.woof.controller.snap.CommentSourceFactory.obtain(this.getContext());
        this.notifier = ru.pelraro.woof.screen.snap.viewer.NotifierFactory.obtain(this.getContext());
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps the layout from being inflated a second time.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.snap_viewer_screen, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(final HasViews hasViews) {
        // Pager setup needs the swipe container from the inflated layout.
        this.pager = (SwipePageContainerView) hasViews.internalFindViewById(R.id.swipe_container);
        setupPager();
    }

    @Override
    public void refresh() {
        // Runs the parent refresh directly on the main thread and posts it to the main looper
        // otherwise, so from a background thread the refresh happens after this call returns.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            SnapCommentsViewerScreen_.super.refresh();
        } else {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    SnapCommentsViewerScreen_.super.refresh();
                }
            });
        }

    }
}
