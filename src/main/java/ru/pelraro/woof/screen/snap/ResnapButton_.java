/*
 * Concrete ResnapButton. Each constructor runs init_, which takes the profile contact and avatar
 * loader singletons and reads the label padding and background height from resources.
 * onFinishInflate inflates resnap_button once and notifies, and onViewChanged binds the four views
 * and calls init(). init() needs the views and profileSource and avatarLoader from init_ before it
 * can register the avatar callback.
 */
package ru.pelraro.woof.screen.snap;

import android.view.View;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.avatar.AvatarLoaders;
import ru.pelraro.woof.controller.profile.SingletonProfileContact;

public final class ResnapButton_ extends ResnapButton implements HasViews, OnViewChangedListener {
    /**
     * Guards against a second inflation.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ResnapButton_(Context context) {
        super(context);
        init_();
    }

    public ResnapButton_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ResnapButton_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.resnap_button, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registers this instance with its own notifier, then restores the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        profileSource = SingletonProfileContact.getInstance(getContext());
        Resources res_ = getContext().getResources();
        labelHorizontalPadding = res_.getDimensionPixelOffset(R.dimen.resnap_label_horizontal_padding);
        // Read here and used by ResnapCollapseSpringListener to center the background vertically.
        backgroundHeight = res_.getDimensionPixelOffset(R.dimen.resnap_button_bg_height);
        labelPaddingLeftDiff = res_.getDimensionPixelOffset(R.dimen.resnap_label_padding_left_diff);
        avatarLoader = AvatarLoaders.getInstance(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        profileIcon = (ImageView) hasViews.internalFindViewById(R.id.profile_icon);
        resnapLabel = hasViews.internalFindViewById(R.id.resnap_label);
        makeSnapLabel = (TextView) hasViews.internalFindViewById(R.id.make_snap_label);
        partyHorn = hasViews.internalFindViewById(R.id.party_horn);
        // Runs last, because init() uses makeSnapLabel, profileIcon, profileSource and
        // avatarLoader.
        init();
    }
}
