/*
 * Builds a GroupResultView in code by inflating search_group_result and binding its views through
 * the AndroidAnnotations view-change notifier. The constructor registers this view with a private
 * notifier and takes the avatar loader from AvatarLoaders. create calls onFinishInflate, which
 * inflates once and fires onViewChanged to fill the title, subtitle, avatar and join button
 * fields. The join button is the view with id add. The constructor is private, so instances come
 * only from build or create.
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

public final class GroupResultView_ extends ru.pelraro.woof.search.ui.GroupResultView
    implements HasViews, OnViewChangedListener
{

    /**
     * Blocks a second inflation on repeated onFinishInflate calls.
     */
    private boolean inflated = false;
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    private GroupResultView_(Context context) {
        super(context);
        // Registration happens while viewNotifier is current, and the earlier notifier is put back
        // afterwards so other views stay separate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        avatarLoader = AvatarLoaders.getInstance(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ru.pelraro.woof.search.ui.GroupResultView build(Context context) {
        return create(context);
    }

    /**
     * Inflation and view binding are done before this returns.
     */
    public static ru.pelraro.woof.search.ui.GroupResultView create(Context context) {
        GroupResultView_ instance = new GroupResultView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.search_group_result, this);
            // Fires onViewChanged once the layout's children exist.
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
        subtitleView = ((TextView) hasViews.internalFindViewById(R.id.subtitle));
        avatarView = ((ImageView) hasViews.internalFindViewById(R.id.avatar));
        // If add is missing from the layout, setOnJoinChatClickListener throws.
        joinButton = hasViews.internalFindViewById(R.id.add);
    }

}
