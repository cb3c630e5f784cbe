/*
 * Builds a OnePersonSnapViewerScreen in code. create constructs the view, obtains the presenter,
 * navigator and other sources from their factories, and installs the presenter callback. It then
 * calls onFinishInflate itself to inflate snap_viewer_screen and set up the pager. refresh always
 * does its work on the main thread.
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

import ru.pelraro.woof.pager.SwipePageContainerView;

public final class OnePersonSnapViewerScreen_ extends OnePersonSnapViewerScreen
        implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private boolean alreadyInflated_ = false;
    /**
     * Main-looper handler that refresh uses when it is called from another thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public static OnePersonSnapViewerScreen build(final Context context) {
        return create(context);
    }

    public static OnePersonSnapViewerScreen create(final Context context) {
        final OnePersonSnapViewerScreen_ view = new OnePersonSnapViewerScreen_(context);
        // Inflation is triggered by hand because a view built in code gets no onFinishInflate call
        // from a layout inflater.
        view.onFinishInflate();
        return view;
    }

    private OnePersonSnapViewerScreen_(final Context context) {
        super(context);
        init();
    }

    private void init() {
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectDependencies();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void injectDependencies() {
        this.presenter = ru.pelraro.woof.screen.snap.viewer.SnapPresenterFactory.obtain(this.getContext());
        this.navigator = ru.pelraro.woof.screen.snap.viewer.SnapNavigatorFactory.obtain(this.getContext());
        this.commentSource = ru.pelraro.woof.controller.snap.CommentSourceFactory.obtain(this.getContext());
        this.snapRepository = ru.pelraro.woof.controller.snap.SnapRepositoryFactory.obtain(this.getContext());
        this.profileSource = ru.pelraro.woof.controller.profile.ProfileSourceFactory.obtain(this.getContext());
        this.viewerState = ru.pelraro.woof.controller.snap.ViewerStateFactory.obtain(this.getContext());
        this.notifier = ru.pelraro.woof.screen.snap.viewer.NotifierFactory.obtain(this.getContext());
        // setupPresenter runs last because it writes presenter.callback and needs the presenter
        // obtained above.
        setupPresenter();
    }

    @Override
    public void onFinishInflate() {
        // The flag stops a second inflation if onFinishInflate is called again.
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
        // Pager setup waits until the layout is inflated and the swipe container exists.
        this.pager = (SwipePageContainerView) hasViews.internalFindViewById(R.id.swipe_container);
        setupPager();
    }

    @Override
    public void refresh() {
        // On the main thread the parent refresh runs at once. From any other thread it is posted
        // and runs later, so callers cannot assume the view is updated when the call returns.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            OnePersonSnapViewerScreen_.super.refresh();
        } else {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    OnePersonSnapViewerScreen_.super.refresh();
                }
            });
        }

    }
}
