/*
 * Fills in SnapViewerScreen's dependencies and views. The constructor's init_ reads two colors and
 * obtains the pager, profile store and snap controller. create inflates the layout, whose view
 * notification sets pageContainer through onViewChanged. It also routes showRemoveError to the
 * main thread.
 */
package ru.pelraro.woof.screen.snap.viewer;

import android.view.View;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import life.o.R;

import ru.pelraro.woof.controller.profile.SingletonProfileStore;
import ru.pelraro.woof.controller.snap.SnapController;

public final class SnapViewerScreen_ extends SnapViewerScreen
    implements HasViews, OnViewChangedListener {

    private boolean isInflated = false;
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private SnapViewerScreen_(Context context) {
        super(context);
        init_();
    }

    /**
     * Delegates to create, so the result is already inflated.
     */
    public static SnapViewerScreen build(Context context) {
        return create(context);
    }

    public static SnapViewerScreen create(Context context) {
        SnapViewerScreen_ instance = new SnapViewerScreen_(context);
        // Inflating here sets pageContainer, which onAttach needs before it can set the
        // pager config.
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // Installing this instance's notifier makes the listener registration below attach to it,
        // and the previous notifier is restored at the end.
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = getContext().getResources();
        secondaryTextColor = resources_.getColor(R.color.secondary_text);
        colorAccent = resources_.getColor(R.color.group_controls_accent_color);
        pager = SnapGroupPagerImpl.create(getContext());
        profileController = SingletonProfileStore.getInstance(getContext());
        snapRepository = SnapController.getInstance(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps a second call from inflating the layout again, while
        // super.onFinishInflate still runs each time.
        if (!isInflated) {
            isInflated = true;
            inflate(getContext(), R.layout.snap_viewer_screen, this);
            viewNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; a caller expecting the wrong view type fails where the result is
        // used.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(final HasViews ___viewFinder) {
        // Runs from viewNotifier after inflation; the layout must contain this id as a
        // SwipeToCloseSwipePageContainer.
        pageContainer = (SwipeToCloseSwipePageContainer) ___viewFinder.internalFindViewById(R.id.swipe_container);
    }

    @Override
    public void showRemoveError() {
        // Delete failures may be reported off the main thread; the toast and playback resume then
        // run later on the main looper.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showRemoveError();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    SnapViewerScreen_.super.showRemoveError();
                }
            });
        }
    }

}
