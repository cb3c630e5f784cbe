/*
 * Builds and wires an invite row in code. create runs the constructor, which sets the avatar size
 * and loader, then onFinishInflate. That inflates the row layout once and notifies this view, and
 * onViewChanged finds the child views and attaches the click and check handlers.
 */
package ru.pelraro.woof.screen.invite;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.controller.contacts.AvatarLoaderFactory;
import ru.pelraro.woof.widget.CheckBox;

public final class InviteContactItemView_ extends InviteContactItemView
    implements HasViews, OnViewChangedListener {
    private boolean inflated = false;
    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    private InviteContactItemView_(Context context, InviteContactItemView.OnContactCheckedListener listener) {
        super(context, listener);
        // Registers this view with its own notifier and then restores the previous one, so only
        // this view hears the later notifyViewChanged.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        size = getContext().getResources().getDimensionPixelSize(R.dimen.search_avatar_size);
        avatarLoader = AvatarLoaderFactory.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static InviteContactItemView create(Context context, InviteContactItemView.OnContactCheckedListener listener) {
        InviteContactItemView_ view = new InviteContactItemView_(context, listener);
        // The view is not made from XML, so onFinishInflate is called here to inflate the layout.
        view.onFinishInflate();
        return view;
    }

    @Override
    public void onFinishInflate() {
        // Guards against a second inflate if the framework also calls onFinishInflate.
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.invite_item, this);
            notifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        titleView = (TextView) hasViews.internalFindViewById(R.id.title);
        subtitleView = (TextView) hasViews.internalFindViewById(R.id.subtitle);
        checkBox = (CheckBox) hasViews.internalFindViewById(R.id.check);
        avatarView = (ImageView) hasViews.internalFindViewById(R.id.avatar);
        // A tap anywhere on the row flips the box, which triggers the listener below.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                checkBox.setChecked(!checkBox.checked);
            }
        });
        checkBox.setOnCheckedChangedListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                // Reports the contact most recently bound by accept, so the check goes to the
                // row's current contact.
                listener.onContactChecked(contact, checked);
            }
        });
    }
}
