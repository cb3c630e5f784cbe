/*
 * Builds a GlobalContactResultView in code by inflating search_people_result and binding its views
 * through the AndroidAnnotations view-change notifier. The constructor registers this view with
 * its private notifier and sets the avatar loader from AvatarLoaders. create calls
 * onFinishInflate, which inflates once and fires onViewChanged. onViewChanged stores the avatar,
 * title, subtitle, done mark and add button in the inherited fields. Callers must use build or
 * create, since the constructor is private and unbound fields stay null.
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

import ru.pelraro.woof.avatar.AvatarLoaders;

public final class GlobalContactResultView_ extends ru.pelraro.woof.search.ui.GlobalContactResultView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate, so any later call skips inflation.
     */
    private boolean inflated = false;
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    private GlobalContactResultView_(Context context) {
        super(context);
        // The current notifier is shared; swapping in viewNotifier and restoring the old one keeps
        // this registration limited to this view.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        avatarLoader = AvatarLoaders.getInstance(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ru.pelraro.woof.search.ui.GlobalContactResultView build(Context context) {
        return create(context);
    }

    /**
     * build delegates here; the instance returned is already inflated and bound.
     */
    public static ru.pelraro.woof.search.ui.GlobalContactResultView create(Context context) {
        GlobalContactResultView_ instance = new GlobalContactResultView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.search_people_result, this);
            // Runs onViewChanged only once the children exist.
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
        avatarView = ((ImageView) hasViews.internalFindViewById(R.id.avatar));
        titleView = ((TextView) hasViews.internalFindViewById(R.id.title));
        subtitleView = ((TextView) hasViews.internalFindViewById(R.id.subtitle));
        // Null if the layout lacks the id, so bindData's visibility calls would receive null.
        addingDoneView = hasViews.internalFindViewById(R.id.adding_done);
        addButton = hasViews.internalFindViewById(R.id.add);
    }

}
