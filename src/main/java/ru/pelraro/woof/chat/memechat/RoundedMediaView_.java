/*
 * Subclass of RoundedMediaView that fills the corner radius and default background colour from
 * resources when it is constructed. It applies them through init() once onFinishInflate fires the
 * view-changed notification. build() creates the view from a MeasureStrategy and calls
 * onFinishInflate itself. For a view inflated from XML, the framework's call to onFinishInflate
 * does the same job. alreadyInflated keeps init() to a single run in either case.
 */
package ru.pelraro.woof.chat.memechat;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import life.o.R;
import ru.pelraro.woof.widget.exo.MeasureStrategy;

public final class RoundedMediaView_
        extends RoundedMediaView
        implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {

    /**
     * Makes sure the notification, and so init(), happens once per instance.
     */
    private boolean alreadyInflated = false;
    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier = new org.androidannotations.api.view.OnViewChangedNotifier();

    public RoundedMediaView_(Context context, MeasureStrategy strategy) {
        super(context, strategy);
        init_();
    }

    public RoundedMediaView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    @Override
    public final void onFinishInflate() {
        if (!alreadyInflated) {
            alreadyInflated = true;
            onViewChangedNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Runs from both constructors, so the resources are read and the listener is registered
     * whichever constructor is used.
     */
    private void init_() {
        // Swaps in this view's notifier so the registration below attaches to it. The previous
        // notifier is restored at the end of the method.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        Resources resources_ = this.getContext().getResources();
        // These fields are filled before onFinishInflate triggers init(), which copies them into
        // the rounded drawing.
        this.radius = resources_.getDimensionPixelSize(R.dimen.message_corner_radius);
        this.bgColor = resources_.getColor(R.color.chat_image_default_background);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * The view comes from code here rather than XML, so onFinishInflate is called directly to
     * apply the radius and colour before the view is returned.
     */
    public static RoundedMediaView build(Context context, MeasureStrategy strategy) {
        RoundedMediaView_ instance = new RoundedMediaView_(context, strategy);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        // Reached only through the notifier that init_ registered, once alreadyInflated flips.
        init();
    }
}
