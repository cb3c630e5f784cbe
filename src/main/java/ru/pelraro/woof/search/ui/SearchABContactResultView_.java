/*
 * Builds a SearchABContactResultView in code by inflating search_ab_contact_result_inverse and
 * binding views through the AndroidAnnotations view-change notifier. The constructor registers
 * this view with its private notifier and sets the contact avatar loader. create calls
 * onFinishInflate, which inflates once and fires onViewChanged. onViewChanged fills the title,
 * avatar, subtitle and invite button fields used by ABContactResultView. Only build and create
 * produce instances, so fields are bound before any bindData call.
 */
package ru.pelraro.woof.search.ui;

import android.view.View;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.controller.contacts.AvatarLoaderFactory;

public final class SearchABContactResultView_ extends ru.pelraro.woof.search.ui.SearchABContactResultView
    implements HasViews, OnViewChangedListener
{

    /**
     * Marks the layout as inflated so repeated onFinishInflate calls add nothing.
     */
    private boolean inflated = false;
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    private SearchABContactResultView_(Context context) {
        super(context);
        // The current notifier is shared; using viewNotifier here and restoring the previous one
        // keeps this view's listener apart from others.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        contactAvatarLoader = AvatarLoaderFactory.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ru.pelraro.woof.search.ui.SearchABContactResultView build(Context context) {
        return create(context);
    }

    /**
     * build gives the same result; the view is inflated and bound on return.
     */
    public static ru.pelraro.woof.search.ui.SearchABContactResultView create(Context context) {
        SearchABContactResultView_ instance = new SearchABContactResultView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.search_ab_contact_result_inverse, this);
            // Runs onViewChanged after the children are present.
            viewNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        titleView = ((TextView) hasViews.internalFindViewById(R.id.title));
        avatarView = ((ImageView) hasViews.internalFindViewById(R.id.avatar));
        subtitleView = ((TextView) hasViews.internalFindViewById(R.id.subtitle));
        // A null invite view would make setOnInviteContactClickListener throw.
        inviteButton = hasViews.internalFindViewById(R.id.invite);
    }

}
