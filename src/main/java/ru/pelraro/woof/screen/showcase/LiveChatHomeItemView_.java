/*
 * Code-built subclass of LiveChatHomeItemView that injects the corner radius and avatar loader and
 * inflates showcase_livechat_home_item_view into itself. It binds the title, members count and
 * avatar views and the add button's click. build calls the constructor and then onFinishInflate,
 * so the row is complete before the list binds data to it.
 */
package ru.pelraro.woof.screen.showcase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.avatar.AvatarLoaders;

@SuppressLint("ViewConstructor")
public final class LiveChatHomeItemView_ extends LiveChatHomeItemView
        implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static LiveChatHomeItemView build(Context context, ShowcaseBlocks.ShowcaseListener listener) {
        LiveChatHomeItemView_ instance = new LiveChatHomeItemView_(context, listener);
        instance.onFinishInflate();
        return instance;
    }

    private LiveChatHomeItemView_(Context context, ShowcaseBlocks.ShowcaseListener listener) {
        super(context, listener);
        init_();
    }

    @Override
    public void onFinishInflate() {
        // The flag guards against a second inflation if onFinishInflate is called again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.showcase_livechat_home_item_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This instance's notifier is installed only while it registers as listener, then the
        // previous one is restored, so the registration goes to this view alone.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        cornerRadius = getContext().getResources().getDimensionPixelSize(R.dimen.snap_recent_corner_radius);
        avatarLoader = AvatarLoaders.getInstance(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        titleView = (TextView) hasViews.internalFindViewById(R.id.chat_title);
        membersCountView = (TextView) hasViews.internalFindViewById(R.id.chat_members_count);
        avatarView = (ImageView) hasViews.internalFindViewById(R.id.chat_avatar);
        View view_showcase_livechat_add = hasViews.internalFindViewById(R.id.showcase_livechat_add);
        // If the layout has no add button, no click handler is set and addClick is never reached.
        if (view_showcase_livechat_add != null) {
            view_showcase_livechat_add.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    addClick();
                }

            });
        }
        // inflated runs last because it sets the icon on membersCountView, which is null before
        // the lookup above.
        afterViews();
    }

    private void afterViews() {
        inflated();
    }

}
