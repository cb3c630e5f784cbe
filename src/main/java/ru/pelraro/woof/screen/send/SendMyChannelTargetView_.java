/*
 * Builds a working SendMyChannelTargetView through create(). The constructor fills in the corner
 * radius, avatar binder and name formatter. onFinishInflate then inflates send_target_view into
 * the row and fires the notifier, which calls onViewChanged to look up the four child views and
 * run init().
 */
package ru.pelraro.woof.screen.send;

import android.view.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.widget.ImageView;
import android.widget.TextView;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.widget.CheckBox;

@SuppressLint("ViewConstructor")
public final class SendMyChannelTargetView_<T extends UiContact> extends SendMyChannelTargetView<T>
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against a second inflation if onFinishInflate is called again after create().
     */
    private boolean viewsInjected = false;

    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    private void injectSelf() {
        // The global notifier is swapped for this instance's own injector, so the register call
        // below attaches this row only to it; the previous notifier is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector);
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener)this);
        Resources resources_ = this.getContext().getResources();
        this.cornerRadius = resources_.getDimensionPixelSize(R.dimen.sharing_snap_corner_radius);
        this.avatarBinder = ru.pelraro.woof.avatar.AvatarBinderFactory.getInstance(getContext());
        this.nameFormatter = ru.pelraro.woof.controller.contact.FormatterFactory.getInstance(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private SendMyChannelTargetView_(Context context, TargetViewArgs<T> args) {
        super(context, args);
        injectSelf();
    }

    public static <T extends UiContact> SendMyChannelTargetView<T> create(
        Context context, TargetViewArgs<T> args)
    {
        SendMyChannelTargetView_ instance = new SendMyChannelTargetView_(context, args);
        // The layout is inflated and the views are wired here, so the row is usable as soon as
        // create returns.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!viewsInjected) {
            viewsInjected = true;
            inflate(getContext(), R.layout.send_target_view, this);
            // This calls onViewChanged on this same object, since it is the only listener
            // registered on injector.
            injector.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        celebrity = hasViews.internalFindViewById(R.id.celebrity);
        check = ((CheckBox) hasViews.internalFindViewById(R.id.check));
        title = ((TextView) hasViews.internalFindViewById(R.id.title));
        avatar = ((ImageView) hasViews.internalFindViewById(R.id.avatar));
        // init() runs only after all four views are assigned, so code reached from it can use
        // them.
        init();
    }
}
