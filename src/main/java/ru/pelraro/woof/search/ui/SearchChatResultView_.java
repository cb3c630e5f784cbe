/*
 * Builds a SearchChatResultView in code by inflating search_base_result_inverse and binding its
 * views through the AndroidAnnotations view-change notifier. The constructor registers this view
 * with a private notifier and sets the shared avatar loader. create calls onFinishInflate, which
 * inflates once and fires onViewChanged. onViewChanged fills the avatar, title and subtitle
 * fields. Binding must wait until create returns, because before that the fields are null.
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

public final class SearchChatResultView_ extends ru.pelraro.woof.search.ui.SearchChatResultView
    implements HasViews, OnViewChangedListener
{

    /**
     * Ensures inflation and view lookup happen on the first onFinishInflate only.
     */
    private boolean inflated = false;
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    private SearchChatResultView_(Context context) {
        super(context);
        // Registers with viewNotifier alone, then restores the notifier that was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        avatarLoader = AvatarLoaders.getInstance(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ru.pelraro.woof.search.ui.SearchChatResultView build(Context context) {
        return create(context);
    }

    /**
     * The private constructor leaves this and build as the only sources of ready instances.
     */
    public static ru.pelraro.woof.search.ui.SearchChatResultView create(Context context) {
        SearchChatResultView_ instance = new SearchChatResultView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.search_base_result_inverse, this);
            // Fires onViewChanged once the children exist.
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
        // A missing subtitle id leaves the field null, and ChatResultView's hiding step would then
        // fail.
        subtitleView = ((TextView) hasViews.internalFindViewById(R.id.subtitle));
    }

}
