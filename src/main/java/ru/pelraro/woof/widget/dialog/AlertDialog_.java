/*
 * Concrete AlertDialog built through newAlertDialog. The constructor is private, so the static
 * factory is the only way to create one. Construction registers this view with its own notifier.
 * The factory then calls onFinishInflate, which inflates the alert layout once and fires
 * onViewChanged. That call binds the button and message views and sets the message text, so the
 * dialog is usable as soon as the factory returns.
 */
package ru.pelraro.woof.widget.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("ViewConstructor")
public final class AlertDialog_
        extends AlertDialog
        implements HasViews, OnViewChangedListener {

    private boolean viewInitialized = false;

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    private AlertDialog_(Context context) {
        super(context);
        // Swaps in this instance's notifier so the registration below lands on it, then puts the
        // previous notifier back.
        OnViewChangedNotifier contextHolder = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(contextHolder);
    }

    public static AlertDialog newAlertDialog(Context context) {
        AlertDialog_ instance = new AlertDialog_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public final void onFinishInflate() {
        // The flag stops a repeated onFinishInflate from inflating the layout and binding the
        // views a second time.
        if (!viewInitialized) {
            viewInitialized = true;
            inflate(getContext(), R.layout.alert_dialog, this);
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
        actionButton = ((Button) hasViews.internalFindViewById(R.id.alert_dialog_button));
        messageText = ((TextView) hasViews.internalFindViewById(R.id.alert_dialog_text));
        messageText.setText(text);
    }
}
