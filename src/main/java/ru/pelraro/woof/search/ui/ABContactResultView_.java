/*
 * Builds an ABContactResultView without XML by inflating search_ab_contact_result into itself and
 * wiring its fields through the AndroidAnnotations view-change notifier. The constructor registers
 * this view with its own notifier and sets the avatar loader. create then calls onFinishInflate,
 * which inflates the layout once and triggers onViewChanged. onViewChanged looks up the title,
 * subtitle, avatar and invite views and stores them in the inherited fields. Those fields are null
 * until create returns, so callers must get instances from build or create.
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

public final class ABContactResultView_ extends ru.pelraro.woof.search.ui.ABContactResultView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against a second inflation, which would add the layout's children again.
     */
    private boolean inflated = false;
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    private ABContactResultView_(Context context) {
        super(context);
        // replaceNotifier swaps the shared current notifier and returns the old one, so the
        // register call below attaches this view to its own viewNotifier only.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        contactAvatarLoader = AvatarLoaderFactory.getInstance_(getContext());
        // Restores the notifier that was current before, so views built afterwards do not register
        // with this one.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ru.pelraro.woof.search.ui.ABContactResultView build(Context context) {
        return create(context);
    }

    /**
     * build gives the same result; the constructor is private, so these are the only ways to get
     * an instance.
     */
    public static ru.pelraro.woof.search.ui.ABContactResultView create(Context context) {
        ABContactResultView_ instance = new ABContactResultView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The first call inflates and binds; any later call only runs the superclass step.
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.search_ab_contact_result, this);
            // Calls onViewChanged on this view, which runs only after the layout's children exist.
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
        subtitleView = ((TextView) hasViews.internalFindViewById(R.id.subtitle));
        avatarView = ((ImageView) hasViews.internalFindViewById(R.id.avatar));
        titleView = ((TextView) hasViews.internalFindViewById(R.id.title));
        inviteButton = hasViews.internalFindViewById(R.id.invite);
    }

}
