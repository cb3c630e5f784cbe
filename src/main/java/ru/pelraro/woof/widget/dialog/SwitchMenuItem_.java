/*
 * Concrete SwitchMenuItem made by newSwitchMenuItem. The constructor registers this view with a
 * private notifier. onFinishInflate then inflates the switch item layout once, binds the icon,
 * title and switch views, and calls setup. The switch is bound before setup runs, so toggle is
 * ready when the factory returns and MenuDialog can flip it on click. The inherited title and icon
 * fields are filled from the switch layout's own views.
 */
package ru.pelraro.woof.widget.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("ViewConstructor")
public final class SwitchMenuItem_<T extends Enum<T>>
        extends SwitchMenuItem<T>
        implements HasViews, OnViewChangedListener {

    private boolean viewInitialized = false;

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    private SwitchMenuItem_(Context context, T id, int textRes, int iconRes) {
        super(context, id, textRes, iconRes);
        OnViewChangedNotifier contextHolder = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(contextHolder);
    }

    public static <T extends Enum<T>>SwitchMenuItem<T> newSwitchMenuItem(Context context, T id, int textRes, int iconRes) {
        SwitchMenuItem_<T> instance = new SwitchMenuItem_<>(context, id, textRes, iconRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public final void onFinishInflate() {
        // The flag makes a second onFinishInflate call skip both inflation and binding.
        if (!viewInitialized) {
            viewInitialized = true;
            inflate(getContext(), R.layout.menu_item_switch, this);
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
        iconView = ((ImageView) hasViews.internalFindViewById(R.id.icon));
        titleView = ((TextView) hasViews.internalFindViewById(R.id.text));
        toggle = ((Switch) hasViews.internalFindViewById(R.id.switcher));
        // setup shows the title and, when a non-zero icon resource was given, the icon.
        setup();
    }

}
