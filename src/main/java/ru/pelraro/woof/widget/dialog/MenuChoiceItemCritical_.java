/*
 * Builds a critical menu item in code. create constructs it and calls onFinishInflate, which
 * inflates menu_item_choice_critical once and fires the private notifier registered in the
 * constructor. onViewChanged then binds the button and calls setup, so the label is shown by the
 * time create returns.
 */
package ru.pelraro.woof.widget.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Button;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Файл требуется для работы AndroidAnnotations.
 */
@SuppressLint("ViewConstructor")
public final class MenuChoiceItemCritical_<T extends Enum<T>> extends MenuChoiceItemCritical<T>
    implements HasViews, OnViewChangedListener {

    private boolean      initialized = false;
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    /**
     * Only way in, since the constructor is private; callers get a ready item to pass to
     * ChoiceDialog.setItems.
     */
    public static <T extends Enum<T>> MenuChoiceItemCritical<T> create(final Context context, final T item, final int textRes) {
        MenuChoiceItemCritical_<T> criticalItem = new MenuChoiceItemCritical_<T>(context, item, textRes);
        criticalItem.onFinishInflate();
        return criticalItem;
    }

    private MenuChoiceItemCritical_(final Context context, final T item, final int textRes) {
        super(context, item, textRes);
        // The notifier is swapped in just for registration and then restored, leaving the
        // previously active one in place.
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressLint("Override")
    @SuppressWarnings("deprecation")
    @Override
    public final void onFinishInflate() {
        // The guard keeps a later call from inflating a second copy of the layout into this view.
        if (!initialized) {
            initialized = true;
            inflate(getContext(), R.layout.menu_item_choice_critical, this);
            viewNotifier.notifyViewChanged(this);
        }

        super.onFinishInflate();
    }

    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(final HasViews hasViews) {
        //noinspection unchecked
        button = ((Button) hasViews.internalFindViewById(R.id.menu_item_choice_button));

        // Runs only after button is bound, because setup writes its text.
        setup();
    }

}
