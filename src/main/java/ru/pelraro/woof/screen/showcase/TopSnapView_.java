/*
 * Builds a TopSnapView through build(). The constructor runs init_, which creates the snaps list
 * and snapSource while this instance's notifier is installed. build then calls onFinishInflate,
 * which inflates top_snap_layout once and notifies. onViewChanged collects the item views in main,
 * top, bottom order and calls init(). That order matters because init() sizes the adapter from
 * snaps and reads snapSource.
 */
package ru.pelraro.woof.screen.showcase;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.screen.snap.ShowcaseSnapItemView;
import ru.pelraro.woof.screen.snap.SnapFactory;

public final class TopSnapView_ extends TopSnapView implements HasViews, OnViewChangedListener {
    /**
     * Stops a second onFinishInflate from inflating the layout again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private TopSnapView_(Context context) {
        super(context);
        init_();
    }

    public static TopSnapView build(Context context) {
        TopSnapView_ instance = new TopSnapView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.top_snap_layout, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Installs this instance's notifier so the registration below goes to it. The previous
        // notifier is put back at the end.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        snaps = new ArrayList<>();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        snapSource = SnapFactory.create(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Clearing first keeps a repeated notification from adding the same views twice.
        snaps.clear();
        {
            View temp = hasViews.internalFindViewById(R.id.snap_main);
            ShowcaseSnapItemView tempView = (ShowcaseSnapItemView) temp;
            // A missing id is skipped, so the list can be shorter than three, and the adapter size
            // follows it.
            if (null != tempView) {
                snaps.add(tempView);
            }
        }
        {
            View temp = hasViews.internalFindViewById(R.id.snap_top);
            ShowcaseSnapItemView tempView = (ShowcaseSnapItemView) temp;
            if (null != tempView) {
                snaps.add(tempView);
            }
        }
        {
            View temp = hasViews.internalFindViewById(R.id.snap_bottom);
            ShowcaseSnapItemView tempView = (ShowcaseSnapItemView) temp;
            if (null != tempView) {
                snaps.add(tempView);
            }
        }
        // Runs only after the list is complete, because init() reads snaps.size().
        init();
    }
}
