/*
 * Concrete SimpleChoiceDialog made by newSimpleChoiceDialog from a Builder. onFinishInflate
 * inflates the choice screen layout once, then onViewChanged binds the message and the two button
 * views and applies the builder's values. The message and labels are applied only when non-empty,
 * so a null or empty value keeps the layout's own text. Each button reports to the builder's click
 * listener with this dialog and the matching DialogInterface button constant. Neither button
 * closes the dialog itself; closing is left to the listener, for example through the
 * DialogInterface it receives.
 */
package ru.pelraro.woof.widget.dialog;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("ViewConstructor")
public final class SimpleChoiceDialog_
        extends SimpleChoiceDialog
        implements HasViews, OnViewChangedListener {

    private boolean viewInitialized = false;

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    private SimpleChoiceDialog_(SimpleChoiceDialog.Builder builder) {
        super(builder);
        // Registers this instance with its own notifier and puts the previous notifier back
        // afterwards.
        OnViewChangedNotifier contextHolder = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(contextHolder);
    }

    public static SimpleChoiceDialog newSimpleChoiceDialog(SimpleChoiceDialog.Builder builder) {
        SimpleChoiceDialog_ instance = new SimpleChoiceDialog_(builder);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public final void onFinishInflate() {
        if (!viewInitialized) {
            viewInitialized = true;
            inflate(getContext(), R.layout.dialog_choice_screen, this);
            viewNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        positiveButton = ((TextView) hasViews.internalFindViewById(R.id.dialog_choice_screen_yes));
        negativeButton = ((TextView) hasViews.internalFindViewById(R.id.dialog_choice_screen_no));
        messageView = ((TextView) hasViews.internalFindViewById(R.id.dialog_choice_screen_text));


        // For example, a builder on which only setMessage and setCancelLabel were called keeps the
        // layout's default positive label.
        if (!TextUtils.isEmpty(params.text)) {
            messageView.setText(params.text);
        }
        if (!TextUtils.isEmpty(params.negativeLabel)) {
            negativeButton.setText(params.negativeLabel);
        }
        if (!TextUtils.isEmpty(params.positiveLabel)) {
            positiveButton.setText(params.positiveLabel);
        }
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read from the builder at click time, so setting it after the
                // dialog is created still takes effect.
                if (params.clickListener != null) {
                    params.clickListener.onClick(SimpleChoiceDialog_.this, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (params.clickListener != null) {
                    params.clickListener.onClick(SimpleChoiceDialog_.this, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
    }

}
