/*
 * Builds the story view and wires its paging. The constructor swaps in this view's own notifier,
 * registers itself, looks up the snap controller and creates the adapter, then restores the
 * previous notifier. create() then runs onFinishInflate, which inflates the story layout into this
 * view and fires onViewChanged. onViewChanged configures the tap container and hands it a pager
 * config built from that adapter. The adapter must therefore exist before inflation, which the
 * constructor-then-create order ensures.
 */
package ru.pelraro.woof.screen.snap.viewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.Callable;

import life.o.R;

import ru.pelraro.woof.controller.snap.SnapController;
import ru.pelraro.woof.pager.PagerConfig;
import ru.pelraro.woof.screen.snap.SnapItem;

@SuppressLint("ViewConstructor")
public final class SnapStoryView_ extends SnapStoryView implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {

    /**
     * Set on the first onFinishInflate so that a second call from the framework does not inflate
     * the layout again or re-run onViewChanged.
     */
    private boolean inflated = false;
    private final org.androidannotations.api.view.OnViewChangedNotifier viewNotifier = new org.androidannotations.api.view.OnViewChangedNotifier();

    private SnapStoryView_(Context context, boolean isRevoke, SnapStoryView.SnapStoryListener listener) {
        super(context, isRevoke, listener);
        // Any onViewChanged listener registered while this notifier is current goes to this view
        // only. The previous notifier is put back at the end of the constructor so that later
        // registrations are not routed here.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(viewNotifier);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        snapController = SnapController.getInstance(getContext());
        final Context context1 = getContext();
        // the adapter is created on the UI thread, directly or through a synchronous hand-off
        adapter = org.androidannotations.api.a_2.Ay() ? SnapItemPagerImpl.create(context1) : org.androidannotations.api.f.e(new Callable<SnapItemPagerImpl>() {
            @Override
            public SnapItemPagerImpl call() {
                return SnapItemPagerImpl.create(context1);
            }
        });
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static SnapStoryView create(Context context, boolean isRevoke, SnapStoryView.SnapStoryListener listener) {
        SnapStoryView_ i = new SnapStoryView_(context, isRevoke, listener);
        // The view is built in code rather than from XML, so inflation and view binding are
        // triggered here before the caller gets the instance.
        i.onFinishInflate();
        return i;
    }

    @Override
    public final void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.snap_story_item_view, this);
            viewNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        tapContainer = (SnapTapPageContainerView) hasViews.internalFindViewById(R.id.tap_page_container);
        tapContainer.setTapZones(0.25f, 0.75f);
        tapContainer.instantScroll = true;
        tapContainer.setOnFirstLastPageShiftListener(editListener);
        // Frames come from the story's own factory and binder; the bound listener tracks the
        // current frame and marks its snap viewed.
        PagerConfig<SnapItem> pagerConfig = new PagerConfig<>(adapter, new SnapStoryFrameFactory(this), new SnapStoryPageBinder(this));
        // The config is set on the container before the bound listener subscribes, so the listener
        // is attached to the config the container actually uses.
        tapContainer.setConfig(pagerConfig);
        pagerConfig.subscribe(new SnapStoryBoundListener(this));
    }
}
