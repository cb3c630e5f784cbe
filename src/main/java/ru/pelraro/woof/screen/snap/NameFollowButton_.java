/*
 * Concrete NameFollowButton. Every constructor runs init_, which loads the two backgrounds and two
 * colours from resources while this instance's notifier is installed. onFinishInflate inflates
 * name_follow_button into this view once and notifies. onViewChanged then binds followButton and
 * okIcon and calls init(). Because the colours load in the constructor, textColor is already set
 * when init() copies it into labelColor.
 */
package ru.pelraro.woof.screen.snap;

import android.view.View;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.Button;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NameFollowButton_ extends NameFollowButton implements HasViews, OnViewChangedListener {
    /**
     * Guards against inflating the layout twice when onFinishInflate runs more than once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public NameFollowButton_(Context context) {
        super(context);
        init_();
    }

    public NameFollowButton_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public NameFollowButton_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.name_follow_button, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration targets this instance's notifier, and the earlier notifier is restored at
        // the end.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        {
            Resources res_ = getContext().getResources();
            enabledBackground = res_.getDrawable(R.drawable.oval_button_white);
            // The background used by showFollowed.
            disabledBackground = res_.getDrawable(R.drawable.oval_button_white_border);
            textColor = res_.getColor(R.color.name_panel_text);
            officialTextColor = res_.getColor(R.color.name_panel_official_text);
        }
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The view with id follow must be a Button, or the cast fails.
        followButton = (Button) hasViews.internalFindViewById(R.id.follow);
        okIcon = hasViews.internalFindViewById(R.id.ok_icon);
        // Called after both views are found.
        init();
    }
}
