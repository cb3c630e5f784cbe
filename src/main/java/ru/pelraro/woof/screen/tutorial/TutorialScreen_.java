/*
 * Sets up a TutorialScreen built in code rather than from XML. The constructor runs init_ with its
 * own notifier swapped in, which loads the dimensions and the presenter. create then calls
 * onFinishInflate, which inflates the layout once and fires onViewChanged. That binds the views,
 * adds the recent item, shows the presenter's current step and subscribes to tutorial-shown
 * events. init_ has to come first because onViewChanged and showStep read the fields it sets.
 */
package ru.pelraro.woof.screen.tutorial;

import android.view.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import life.o.R;

import ru.pelraro.woof.controller.recents.RecentItemView_;

@SuppressLint("ViewConstructor")
public final class TutorialScreen_ extends TutorialScreen implements HasViews, OnViewChangedListener {
    private boolean viewsInjected = false;
    private final OnViewChangedNotifier injectionHelper = new OnViewChangedNotifier();

    private TutorialScreen_(Context context, Rect anchorRect) {
        super(context, anchorRect);
        // Swapping the notifier makes this screen register with injectionHelper only; the earlier
        // notifier is put back after init_.
        OnViewChangedNotifier old_ = OnViewChangedNotifier.replaceNotifier(injectionHelper);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        init_();
        OnViewChangedNotifier.replaceNotifier(old_);
    }

    public static TutorialScreen create(Context context, Rect anchorRect) {
        TutorialScreen_ instance_ = new TutorialScreen_(context, anchorRect);
        // Not inflated from XML, so onFinishInflate is called here to inflate the layout and
        // inject the views.
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public final void onFinishInflate() {
        // viewsInjected makes the inflate and the listener call happen only once, even when
        // onFinishInflate runs again.
        if (!viewsInjected) {
            viewsInjected = true;
            inflate(getContext(), R.layout.tutorial_screen, this);
            injectionHelper.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews view) {
        this.tooltip = ((TextView) view.internalFindViewById(R.id.tooltip));
        this.okIcon = view.internalFindViewById(R.id.ok_icon);
        this.container = ((FrameLayout) view.internalFindViewById(R.id.container));
        this.finger = view.internalFindViewById(R.id.finger);

        // The item is added at child index 1, so it draws above the layout's first child and below
        // the rest.
        recentItem = RecentItemView_.create(getContext(), true);

        super.setupRecentItem(recentItem);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.TOP);
        container.addView(recentItem, 1, lp);
        // Shows the presenter's current step as soon as the views exist; the subscription then
        // moves the screen to the OK-icon step whenever a tutorial-shown event arrives.
        super.showStep(tutorialPresenter.getTutorialState());
        subscription = tutorialPresenter.shownListeners.subscribe(new TutorialScreenBase.TutorialShownListener() {
            @Override public void onTutorialShown() {
                showStep(TutorialStep.STEP_OK_ICON);
            }
        });
    }

    private void init_() {
        Context context_ = getContext();
        Resources resources_ = context_.getResources();
        // getDimension keeps the fraction, getDimensionPixelOffset truncates, and
        // getDimensionPixelSize rounds and keeps any non-zero size at 1 px or more.
        tooltipTranslation = resources_.getDimension(R.dimen.tutorial_tooltip_translation);
        okIconYMovement = resources_.getDimensionPixelOffset(R.dimen.ok_icon_y_movement);
        recentsPaddingDiff = resources_.getDimensionPixelOffset(R.dimen.recents_padding_diff);
        fingerEndXOffset = resources_.getDimensionPixelOffset(R.dimen.finger_end_x_offset);
        okIconXMovement = resources_.getDimensionPixelOffset(R.dimen.ok_icon_x_movement);
        fingerXOffset = resources_.getDimensionPixelSize(R.dimen.finger_x_offset);
        fingerYOffset = resources_.getDimensionPixelSize(R.dimen.finger_y_offset);
        highlightMaxDiameter = resources_.getDimensionPixelSize(R.dimen.tutorial_highlight_max_diameter);
        avatarDiameter = resources_.getDimensionPixelSize(R.dimen.recent_avatar_with_borders_diameter);
        tooltipVerticalOffset = resources_.getDimensionPixelSize(R.dimen.tutorial_tooltip_vertical_offset);
        fingerWidth = resources_.getDimensionPixelSize(R.dimen.finger_width);
        fingerHeight = resources_.getDimensionPixelSize(R.dimen.finger_height);
        tooltipCenterOffset = resources_.getDimensionPixelSize(R.dimen.tutorial_tooltip_left_to_center_size);
        // Also needed by onViewChanged, which runs after this in create.
        tutorialPresenter = TutorialScreenInjector.getInstance(getContext());
    }
}
