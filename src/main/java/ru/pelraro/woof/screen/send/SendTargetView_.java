/*
 * Builds SendTargetView rows in code. The private constructor installs this view's notifier,
 * registers the view as a listener and fetches the shared AvatarLoader and NameFormatter. It then
 * restores the previous notifier. build calls onFinishInflate, which inflates send_target_view
 * once and notifies onViewChanged. onViewChanged finds the check box, title and avatar views
 * before calling init.
 */
package ru.pelraro.woof.screen.send;

import android.view.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.avatar.AvatarLoaders;
import ru.pelraro.woof.controller.contacts.NameFormatters;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.widget.CheckBox;

@SuppressLint("ViewConstructor")
public final class SendTargetView_<T extends UiContact> extends SendTargetView<T> implements HasViews, OnViewChangedListener {
    private boolean injected = false;
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    /**
     * Private, so rows are made only through create or build, which also complete the inflation.
     */
    private SendTargetView_(final Context context, final SendTargetParams<T> params) {
        super(context, params);
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        avatarLoader = AvatarLoaders.getInstance(getContext());
        nameFormatter = NameFormatters.getInstance(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static <T extends UiContact> SendTargetView<T> create(final Context context, final SendTargetParams<T> params) {
        return build(context, params);
    }

    public static <T extends UiContact> SendTargetView<T> build(final Context context, final SendTargetParams<T> params) {
        final SendTargetView_<T> instance = new SendTargetView_<>(context, params);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public final void onFinishInflate() {
        // The injected flag stops a second inflation if onFinishInflate runs again.
        if (!injected) {
            injected = true;
            inflate(getContext(), R.layout.send_target_view, this);
            viewNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a view of the wrong type makes the caller's assignment throw
        // ClassCastException.
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(final HasViews hasViews) {
        checkBox = (CheckBox) hasViews.internalFindViewById(R.id.check);
        titleView = (TextView) hasViews.internalFindViewById(R.id.title);
        avatarView = (ImageView) hasViews.internalFindViewById(R.id.avatar);
        init();
    }
}
