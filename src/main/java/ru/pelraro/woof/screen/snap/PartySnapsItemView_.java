/*
 * Builds a PartySnapsItemView through build(). The private constructor runs init_, which reads
 * sizes and drawables from resources and creates the avatar binder and name formatter. build calls
 * onFinishInflate, which inflates party_snap_item once and notifies. onViewChanged finds the
 * avatar, name and icon views, calls init(), rounds the avatar and creates avatarTarget, which
 * setSnap needs before its first call.
 */
package ru.pelraro.woof.screen.snap;

import android.view.View;

import android.content.Context;
import android.content.res.Resources;
import android.widget.TextView;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.avatar.AvatarBinderFactory;
import ru.pelraro.woof.avatar.AvatarTarget2;
import ru.pelraro.woof.chat.ui.RoundOutlineProvider;
import ru.pelraro.woof.controller.contact.FormatterFactory;
import ru.pelraro.woof.util.DeviceUtils;
import ru.pelraro.woof.widget.RoundedBitmapView;

public final class PartySnapsItemView_ extends PartySnapsItemView implements HasViews, OnViewChangedListener {
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Private, so instances come only from build().
     */
    private PartySnapsItemView_(Context context) {
        super(context);
        init_();
    }

    public static PartySnapsItemView build(Context context) {
        PartySnapsItemView_ instance = new PartySnapsItemView_(context);
        // build calls this directly, because the view is created in code rather than from layout
        // XML.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Ensures the layout is inflated only once.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.party_snap_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registers with this instance's notifier, then restores the earlier one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        {
            Resources res_ = getContext().getResources();
            // width and height are not declared in this class or its direct parent, so they are
            // inherited from BaseSnapViewItem.
            width = res_.getDimensionPixelSize(R.dimen.snap_recent_width);
            height = res_.getDimensionPixelSize(R.dimen.snap_recent_height);
            cornerRadius = res_.getDimensionPixelSize(R.dimen.snap_recent_corner_radius);
            blurDrawable = res_.getDrawable(R.drawable.snap_blur);
            officialBackground = res_.getDrawable(R.drawable.party_panel_official_gradient);
            background = res_.getDrawable(R.drawable.party_panel_gradient);
        }
        // Supplies the binder and formatter that setSnap uses.
        avatarLoader = AvatarBinderFactory.create(getContext());
        profileController = FormatterFactory.create(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        avatarView = (RoundedBitmapView) hasViews.internalFindViewById(R.id.user_avatar);
        nameText = (TextView) hasViews.internalFindViewById(R.id.user_name);
        newSnapIcon = hasViews.internalFindViewById(R.id.new_snap_icon);
        init();
        // setCornerRadius is applied in every case, and outline clipping is added only when
        // DeviceUtils reports support.
        avatarView.setCornerRadius(cornerRadius);
        if (DeviceUtils.supportsOutlineProvider()) {
            avatarView.setOutlineProvider(new RoundOutlineProvider(cornerRadius));
            avatarView.setClipToOutline(true);
        }
        // Created only after avatarView has been found.
        avatarTarget = new AvatarTarget2(avatarView);
    }
}
