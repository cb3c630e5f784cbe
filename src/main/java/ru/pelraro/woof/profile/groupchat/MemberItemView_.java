/*
 * Concrete member row, built through create(). The constructor assigns nameFormatter and
 * avatarLoader, and create() inflates member_item_view into the view. The view-changed callback
 * then binds avatarView and nameView before init() builds the avatar target. The notifier swap in
 * the constructor limits the listener registration to this instance.
 */
package ru.pelraro.woof.profile.groupchat;

import android.view.View;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.avatar.AvatarLoaders;
import ru.pelraro.woof.controller.contacts.NameFormatters;

public final class MemberItemView_ extends MemberItemView implements HasViews, OnViewChangedListener {

    private boolean viewInflated = false;
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    private MemberItemView_(Context context) {
        super(context);
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        nameFormatter = NameFormatters.getInstance(getContext());
        avatarLoader = AvatarLoaders.getInstance(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static MemberItemView create(Context context) {
        MemberItemView_ view = new MemberItemView_(context);
        view.onFinishInflate();
        return view;
    }

    @Override
    public final void onFinishInflate() {
        // Inflates only once, so repeated calls neither duplicate the children nor rerun init().
        if (!viewInflated) {
            viewInflated = true;
            inflate(getContext(), R.layout.member_item_view, this);
            viewNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        avatarView = ((ImageView) hasViews.internalFindViewById(R.id.avatar));
        nameView = ((TextView) hasViews.internalFindViewById(R.id.member_name));
        // Called after avatarView is assigned, because init() wraps that view in the AvatarTarget.
        init();
    }
}
