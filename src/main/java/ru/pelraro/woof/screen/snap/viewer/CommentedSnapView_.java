/*
 * Wires CommentedSnapView through the AndroidAnnotations view API. Each constructor runs init_,
 * which reads the corner radius, fetches the name formatter, image loader and avatar binder, and
 * registers this view with its own notifier. onFinishInflate inflates commented_snap_view into
 * this view once and notifies listeners. That runs onViewChanged, which finds the child views and
 * applies the radius. Until then the view fields are null, so bind and unbind must wait for
 * inflation.
 */
package ru.pelraro.woof.screen.snap.viewer;

import android.view.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.avatar.AvatarBinderFactory;
import ru.pelraro.woof.controller.contact.FormatterFactory;
import ru.pelraro.woof.loader.ImageLoader_;
import ru.pelraro.woof.widget.RoundedBitmapView;

public final class CommentedSnapView_ extends CommentedSnapView implements HasViews, OnViewChangedListener {
    private boolean inflated = false;
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    public CommentedSnapView_(Context context) {
        super(context);
        this.init_();
    }

    public CommentedSnapView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init_();
    }

    public CommentedSnapView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init_();
    }

    @Override
    public final void onFinishInflate() {
        // Guards against inflating the layout twice if onFinishInflate runs again.
        if(!this.inflated) {
            this.inflated = true;
            inflate(this.getContext(), R.layout.commented_snap_view, this);
            this.viewNotifier.notifyViewChanged(this);
        }

        super.onFinishInflate();
    }

    private void init_() {
        // Makes this view's notifier current so registration goes to it, then restores the
        // previous one at the end.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewNotifier);

        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.radius = this.getContext().getResources().getDimensionPixelSize(R.dimen.commented_snap_corner_radius);
        this.nameFormatter = FormatterFactory.getInstance_(this.getContext());
        this.snapLoader = ImageLoader_.getInstance_(this.getContext());
        this.avatarBinder = AvatarBinderFactory.getInstance_(this.getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        this.contentView = (ViewGroup)hasViews.internalFindViewById(R.id.commented_snap_content);
        this.nameView = (TextView)hasViews.internalFindViewById(R.id.friend_name);
        this.imageView = (RoundedBitmapView)hasViews.internalFindViewById(R.id.commented_snap_image);
        this.officialBadge = hasViews.internalFindViewById(R.id.official);
        this.gradientView = hasViews.internalFindViewById(R.id.snap_gradient);
        this.imageView.setCornerRadius((float)this.radius);
        // Rounds only the bottom corners, matching the radii used by AvatarRoundedTarget.
        this.gradientDrawable.setCornerRadii(new float[]{0, 0, 0, 0, (float)this.radius, (float)this.radius, (float)this.radius, (float)this.radius});
        // Created here because it needs the image and gradient views found above.
        this.avatarTarget = new AvatarRoundedTarget(this.imageView, this.gradientView, this.radius);
    }
}
