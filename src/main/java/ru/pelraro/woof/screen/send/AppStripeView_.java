/*
 * Builds AppStripeView with its resources and collaborators filled in and its threading fixed.
 * build creates the view, whose constructor runs init_ to read the four dimensions and fetch the
 * SharingController and icon loader. build then calls onFinishInflate, which notifies once and so
 * calls onViewChanged to set orientation, padding and layout params. populate is moved to the main
 * thread, and showTargetsFor is handed to org.androidannotations.api.a_2 with the tag
 * "SHARING_CONTROLLER".
 */
package ru.pelraro.woof.screen.send;

import android.view.View;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.Callable;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.chat.ChatSender;

public final class AppStripeView_ extends AppStripeView implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Bound to the main looper; populate posts through it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    /**
     * Private, so build is the only way to get an instance.
     */
    private AppStripeView_(Context context) {
        super(context);
        init_();
    }

    public static AppStripeView build(Context context) {
        AppStripeView_ instance = new AppStripeView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag makes the notifier fire only once even if onFinishInflate runs again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier so registerOnViewChangedListener attaches to it, and the
        // previous one is restored at the end.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        Resources resources_ = getContext().getResources();
        horizontalPadding = resources_.getDimensionPixelSize(R.dimen.sharing_container_horizontal_padding);
        iconSize = resources_.getDimensionPixelSize(R.dimen.sharing_icon_size);
        verticalPadding = resources_.getDimensionPixelSize(R.dimen.sharing_container_vertical_padding);
        iconMargin = resources_.getDimensionPixelSize(R.dimen.sharing_icon_margin);
        itemProvider = SharingControllerSingleton.getInstance_(getContext());
        iconLoader = CachedAppIconLoader.getInstance_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void populate(final List<SharingItem> items) {
        // On the main thread populate runs directly; otherwise it is posted, so a caller off the
        // main thread returns before any view is added.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.populate(items);
        } else {
            handler_.post(new Runnable() {

                @Override
                public void run() {
                    AppStripeView_.super.populate(items);
                }
            }
            );
        }
    }

    @Override
    public void showTargetsFor(final ChatSender.ShareItem item) {
        // Wraps super.showTargetsFor in a Callable; whatever thread runs it, the populate call
        // inside reaches the main thread through the override above.
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable() {

            @Override
            public Object call() {
                AppStripeView_.super.showTargetsFor(item);
                return null;
            }
        }, "", 0, "SHARING_CONTROLLER", "", true));
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        setOrientation(HORIZONTAL);
        // Same horizontal padding on both sides and same vertical padding top and bottom, all read
        // in init_.
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
