/*
 * Builds a CreateGroupChatItemView in code by inflating create_group_chat_item and giving the view
 * its own margins. The constructor reads the top and bottom offsets from dimension resources
 * before registering with the AndroidAnnotations notifier. create then calls onFinishInflate,
 * which inflates once and triggers onViewChanged. That step needs the offsets already set. Only
 * create returns an instance, and it has no build method.
 */
package ru.pelraro.woof.search.ui;

import android.view.View;

import android.content.Context;
import android.content.res.Resources;
import android.view.ViewGroup;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CreateGroupChatItemView_ extends ru.pelraro.woof.search.ui.CreateGroupChatItemView
    implements HasViews, OnViewChangedListener
{

    private boolean inflated = false;
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    private CreateGroupChatItemView_(Context context) {
        super(context);
        // The offsets are read while this view's notifier is current; registration follows, and
        // the earlier notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        Resources resources_ = getContext().getResources();
        // getDimensionPixelOffset truncates the scaled value to whole pixels.
        topOffset = resources_.getDimensionPixelOffset(R.dimen.new_group_item_top_margin);
        bottomOffset = resources_.getDimensionPixelOffset(R.dimen.new_group_item_bottom_margin);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ru.pelraro.woof.search.ui.CreateGroupChatItemView create(Context context) {
        CreateGroupChatItemView_ instance = new CreateGroupChatItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Guards against inflating twice, which would add the children again and reset the
        // margins.
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.create_group_chat_item, this);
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
        ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        marginParams.setMargins(0, topOffset, 0, bottomOffset);
        setLayoutParams(marginParams);
    }

}
