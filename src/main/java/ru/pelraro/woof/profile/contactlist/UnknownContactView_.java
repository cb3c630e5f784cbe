package ru.pelraro.woof.profile.contactlist;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.avatar.AvatarLoaders;
import ru.pelraro.woof.controller.contacts.ContactsControllerImpl;

/**
 * Built only through build(), which injects the avatar loader and the contacts controller,
 * inflates the row and binds its views and clicks.
 */
public final class UnknownContactView_ extends UnknownContactView implements HasViews, OnViewChangedListener {
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private UnknownContactView_(Context context) {
        super(context);
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        avatarLoader = AvatarLoaders.getInstance(getContext());
        contactController = ContactsControllerImpl.getInstance(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static UnknownContactView build(Context context) {
        UnknownContactView_ instance = new UnknownContactView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.unknown_contact_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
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
        avatarView = (ImageView) hasViews.internalFindViewById(R.id.avatar);
        addView = hasViews.internalFindViewById(R.id.add);
        removeView = hasViews.internalFindViewById(R.id.remove);
        stateView = (TextView) hasViews.internalFindViewById(R.id.state);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClick(UnknownContactView_.this);
                }
            }
        });
        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onContactAdd(UnknownContactView_.this);
                }
            }
        });
        removeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onContactDelete(UnknownContactView_.this);
                }
            }
        });
        hideSubtitle();
    }
}
