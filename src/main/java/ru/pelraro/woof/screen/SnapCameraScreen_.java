/*
 * Builds a SnapCameraScreen in code: create runs the constructor and then calls onFinishInflate by
 * hand, which inflates snap_camera_screen into the view and notifies this instance's registry.
 * That notification runs onViewChanged, which binds videoFrame and only then calls init, so the
 * overlay and the camera preview are set up before create returns.
 */
package ru.pelraro.woof.screen;

import android.view.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.widget.FrameLayout;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.dao.UiContact;

@SuppressLint("ViewConstructor")
public final class SnapCameraScreen_
        extends SnapCameraScreen
        implements HasViews, OnViewChangedListener {

    private boolean inflated_ = false;
    private final OnViewChangedNotifier viewRegistry_ = new OnViewChangedNotifier();

    private SnapCameraScreen_(Context context, UiContact paramUiContact, Rect paramRect) {
        super(context, paramUiContact, paramRect);
        // Swapping in viewRegistry_ ties this view's listener to its own registry; the previous
        // notifier is restored straight after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewRegistry_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static SnapCameraScreen create(Context context, UiContact paramUiContact, Rect paramRect) {
        SnapCameraScreen_ instance = new SnapCameraScreen_(context, paramUiContact, paramRect);
        // A view built in code does not pass through the layout inflater, so onFinishInflate is
        // called here to inflate and bind the children.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public final void onFinishInflate() {
        // The flag keeps a second onFinishInflate call from inflating the layout again and
        // re-running init.
        if (!this.inflated_) {
            this.inflated_ = true;
            inflate(getContext(), R.layout.snap_camera_screen, this);
            this.viewRegistry_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        // videoFrame must be set before init, which attaches the camera preview to it.
        this.videoFrame = ((FrameLayout) hasViews.internalFindViewById(R.id.video_frame));
        init();
    }

}
