/*
 * Concrete ChoiceDialog built in code through create, which runs onFinishInflate by hand to
 * inflate dialog_menu_choice_screen into this view once. The constructor registers this view with
 * a private notifier, so the notify call after inflation reaches onViewChanged. That method binds
 * title, subtitle, content and menu container, and it hooks up the cancel view.
 */
package ru.pelraro.woof.widget.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Файл требуется для работы AndroidAnnotations.
 */
public final class ChoiceDialog_<T extends Enum<T>> extends ChoiceDialog<T>
    implements HasViews, OnViewChangedListener {

    private boolean      initialized = false;
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    /**
     * The constructor is private, so this factory is the only way in; its onFinishInflate call
     * binds the views that the setters use.
     */
    public static <T extends Enum<T>> ChoiceDialog<T> create(final Context context) {
        ChoiceDialog_<T> dialog = new ChoiceDialog_(context);
        dialog.onFinishInflate();
        return dialog;
    }

    private ChoiceDialog_(final Context context) {
        super(context);
        // Swapping the notifier only around registration keeps this listener out of whatever
        // notifier was active.
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressLint("Override")
    @SuppressWarnings("deprecation")
    @Override
    public final void onFinishInflate() {
        // initialized stops a second call, such as one from the framework, from inflating the
        // layout again.
        if (!initialized) {
            initialized = true;
            inflate(getContext(), R.layout.dialog_menu_choice_screen, this);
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
        subtitleView = ((TextView) hasViews.internalFindViewById(R.id.dialog_choice_screen_subtext));
        //noinspection unchecked
        contentView = (hasViews.internalFindViewById(R.id.dialog_content));
        //noinspection unchecked
        titleView = ((TextView) hasViews.internalFindViewById(R.id.dialog_choice_screen_text));
        //noinspection unchecked
        menuContainer = ((ViewGroup) hasViews.internalFindViewById(R.id.choice_dialog_menu_content));

        // The cancel view is optional in the layout; when present, a tap goes to cancelListener if
        // set, and otherwise dismisses.
        final android.view.View view3 = findViewById(R.id.dialog_choice_screen_no);
        if (view3 != null) {
            view3.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(final android.view.View view) {
                    if (cancelListener != null) {
                        cancelListener.onClick(view);
                    } else {
                        dismiss();
                    }
                }
            });
        }

    }

}
