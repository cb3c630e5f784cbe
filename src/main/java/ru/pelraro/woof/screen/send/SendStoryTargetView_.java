/*
 * Builds SendStoryTargetView rows in code and wires their fields. build calls the private
 * constructor, which sets cornerRadius and imageLoader under this view's notifier. build then
 * calls onFinishInflate itself, because no inflater creates this view. onFinishInflate inflates
 * send_story_target_view once and notifies onViewChanged. onViewChanged looks up the check box,
 * story image and add-snap button before calling init. create only delegates to build.
 */
package ru.pelraro.woof.screen.send;

import android.view.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.widget.ImageView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.loader.ImageLoaders;
import ru.pelraro.woof.screen.snap.SnapItem;
import ru.pelraro.woof.widget.CheckBox;
import ru.pelraro.woof.widget.RoundedBitmapView;

@SuppressLint("ViewConstructor")
public final class SendStoryTargetView_ extends SendStoryTargetView implements HasViews, OnViewChangedListener {
    private boolean injected = false;
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    private SendStoryTargetView_(final Context context, final SendTargetParams<SnapItem> params) {
        super(context, params);
        // The listener registered next goes to viewNotifier, since it is the current notifier. The
        // earlier static notifier is saved and restored afterwards.
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        final Resources resources = getContext().getResources();
        cornerRadius = resources.getDimensionPixelSize(life.o.R.dimen.sharing_snap_corner_radius);
        imageLoader = ImageLoaders.getInstance(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static SendStoryTargetView create(final Context context, final SendTargetParams<SnapItem> params) {
        return build(context, params);
    }

    public static SendStoryTargetView build(final Context context, final SendTargetParams<SnapItem> params) {
        final SendStoryTargetView_ instance = new SendStoryTargetView_(context, params);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public final void onFinishInflate() {
        // Guarded so a later call to onFinishInflate does not inflate the layout a second time.
        if (!injected) {
            injected = true;
            inflate(getContext(), life.o.R.layout.send_story_target_view, this);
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
        checkBox = (CheckBox) hasViews.internalFindViewById(life.o.R.id.check);
        // In this layout the story image has the tail_image id.
        storyImage = (RoundedBitmapView) hasViews.internalFindViewById(life.o.R.id.tail_image);
        addSnapButton = (ImageView) hasViews.internalFindViewById(life.o.R.id.add_snap_btn);
        init();
    }
}
