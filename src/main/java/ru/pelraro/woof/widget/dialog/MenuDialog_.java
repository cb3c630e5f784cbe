/*
 * Concrete MenuDialog made by newMenuDialog. The constructor registers this view with its own
 * notifier. The factory's onFinishInflate call then inflates the dialog frame layout once and
 * binds itemContainer to the dialog_content view. That same view is what
 * DialogContent.getDialogContentView returns, so outside-tap checks measure the list container.
 * setItems must come after the factory returns, because itemContainer is null before binding.
 */
package ru.pelraro.woof.widget.dialog;

import android.content.Context;
import android.view.ViewGroup;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MenuDialog_<T extends Enum<T>>
        extends MenuDialog<T>
        implements HasViews, OnViewChangedListener {

    private boolean viewInitialized = false;

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    private MenuDialog_(Context context) {
        super(context);
        OnViewChangedNotifier contextHolder = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(contextHolder);
    }

    public static <T extends Enum<T>> MenuDialog<T>  newMenuDialog(Context context) {
        MenuDialog_<T> instance = new MenuDialog_<>(context);
        instance.onFinishInflate();
        return instance;
    }


    @Override
    public final void onFinishInflate() {
        // Guards against inflating twice if onFinishInflate runs again.
        if (!viewInitialized) {
            viewInitialized = true;
            inflate(getContext(), R.layout.dialog_frame, this);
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
        itemContainer = ((ViewGroup) hasViews.internalFindViewById(R.id.dialog_content));
    }

}
