/*
 * Concrete clickable MenuItem made by newMenuItem. The constructor stores the id and resources and
 * registers with a private notifier. onFinishInflate then inflates the clickable item layout once,
 * binds the title and icon views and calls setup. Because setup runs during binding, the text and
 * icon are shown as soon as the factory returns. The resource fields are final, so they cannot be
 * changed afterwards.
 */
package ru.pelraro.woof.widget.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("ViewConstructor")
public final class MenuItem_<T extends Enum<T>>
        extends MenuItem<T>
        implements HasViews, OnViewChangedListener {

    private boolean viewInitialized = false;

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    private MenuItem_(Context context, T id, int textRes, int iconRes) {
        super(context, id, textRes, iconRes);
        // The notifier swap limits the registration to this instance and restores the previous
        // notifier afterwards.
        OnViewChangedNotifier contextHolder = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(contextHolder);
    }

    public static <T extends Enum<T>> MenuItem<T> newMenuItem(Context context, T id, int textRes, int iconRes) {
        MenuItem_<T> instance = new MenuItem_<>(context, id, textRes, iconRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public final void onFinishInflate() {
        if (!viewInitialized) {
            viewInitialized = true;
            inflate(getContext(), R.layout.menu_item_clickable, this);
            viewNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        titleView = ((TextView) hasViews.internalFindViewById(R.id.text));
        iconView = ((ImageView) hasViews.internalFindViewById(R.id.icon));
        // setup needs both views bound, so it must come after the lookups.
        setup();
    }


}
