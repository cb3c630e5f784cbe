/*
 * Builds and wires the code-entry view. The constructor registers the instance with its own
 * view-changed notifier, and the first onFinishInflate inflates enter_sms_code and fires that
 * notifier once. onViewChanged then binds the widgets and attaches listeners. The call button
 * opens a dialog whose confirm button forwards to onIvrRequested, and the change-number link
 * forwards to onChangeNumberRequested. The text watcher submits the code as soon as a typed change
 * makes it valid. Finally onViewChanged fills in the description with the phone number and either
 * starts the countdown or shows the call button.
 */
package ru.pelraro.woof.screen.registration;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import life.o.ContainerHost;
import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.libverify.api.b_2;
import ru.pelraro.woof.controller.registration.VerificationManager;
import ru.pelraro.woof.widget.dialog.AlertDialog_;

public final class EnterCodeView_ extends EnterCodeView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards the inflation, since build calls onFinishInflate directly and the method may be
     * called again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private EnterCodeView_(Context context, b_2.r registrationRequest, long offset, String phoneNumber) {
        super(context, registrationRequest, offset, phoneNumber);
        // This instance's notifier is installed only while registering, so the registration lands
        // on onViewChangedNotifier_. The previous notifier is then restored for other views.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.enter_sms_code, this);
            // Runs onViewChanged once the layout's children exist.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * The constructor is private, so build is the entry point. It calls onFinishInflate itself
     * because no layout inflater creates this view.
     */
    public static EnterCodeView build(Context context, b_2.r registrationRequest, long offset, String phoneNumber) {
        EnterCodeView_ instance = new EnterCodeView_(context, registrationRequest, offset, phoneNumber);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        codeInput = ((EditText) hasViews.internalFindViewById(R.id.sms_code));
        descriptionText = ((TextView) hasViews.internalFindViewById(R.id.sms_code_description));
        ivrText = ((TextView) hasViews.internalFindViewById(R.id.ivr_text));
        ivrButton = ((Button) hasViews.internalFindViewById(R.id.ivr_button));
        progressView = hasViews.internalFindViewById(R.id.enter_sms_code_progress);
        // A listener is attached only when its view was found in the inflated layout.
        if (ivrButton != null) {
            ivrButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    // A new dialog is created on each click and kept in ivrDialog, so onHidden can
                    // dismiss it.
                    EnterCodeView_.this.ivrDialog = ru.pelraro.woof.widget.dialog.AlertDialog_.newAlertDialog(EnterCodeView_.this.getContext());
                    ivrDialog.setButtonText(R.string.reg_sms_code_ivr_dialog_ok);
                    ivrDialog.setButtonClick(new View.OnClickListener() {


                        @Override
                        public void onClick(View view) {
                            // The listener is null after onHidden, so a late confirm only closes
                            // the dialog.
                            if (EnterCodeView_.this.listener != null) {
                                listener.onIvrRequested();
                            }
                            ivrDialog.dismiss();
                        }

                    }
                    );
                    // The hosting activity must implement ContainerHost; otherwise this cast
                    // throws.
                    ContainerHost host = ((ContainerHost) getActivity());
                    host.createDialog(EnterCodeView_.this.ivrDialog);
                }

            }
            );
        }
        {
            View view = hasViews.internalFindViewById(R.id.change_number);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        if (EnterCodeView_.this.listener != null) {
                            listener.onChangeNumberRequested();
                        }
                    }

                }
                );
            }
        }
        {
            if (codeInput!= null) {
                codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {


                    @Override
                    public boolean onEditorAction(android.widget.TextView textView, int actionId, android.view.KeyEvent keyEvent) {
                        boolean returnValue = false;
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            if (!TextUtils.isEmpty(textView.getText())) {
                                EnterCodeView_.this.submitCode();
                                returnValue = true;
                            }
                        }
                        return returnValue;
                    }

                }
                );
            }
        }
        {
            TextView view = ((TextView) hasViews.internalFindViewById(R.id.sms_code));
            if (view!= null) {
                view.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void afterTextChanged(Editable s) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Submit automatically once typing completes the code, but not on programmatic updates
                        if (count > before && VerificationManager.isCodeValid(validationData, s) && !ignoreTextChanges) {
                            submitCode();
                        }
                    }

                }
                );
            }
        }
        // The phone number is substituted into the description string.
        String description = getResources().getString(R.string.reg_sms_code_description_text, phoneNumber);
        descriptionText.setText(description);
        ivrRequestText = getResources().getString(R.string.reg_sms_code_ivr_request_call);
        // When time is left, the first tick is posted right away and the countdown text replaces
        // the button. Otherwise the button is shown at once.
        if (getSmsWaitingTimeout() > 0) {
            handler.post(countdownTask);
            ivrButton.setVisibility(View.GONE);
            ivrText.setVisibility(View.VISIBLE);
        } else if (getSmsWaitingTimeout() <= 0) {
            ivrButton.setVisibility(View.VISIBLE);
            ivrText.setVisibility(View.GONE);
        } else {
            handler.post(countdownTask);
            ivrButton.setVisibility(View.GONE);
            ivrText.setVisibility(View.VISIBLE);
        }
        // Focuses the field so the user can type the code immediately.
        codeInput.requestFocus();
        // Replaces the editor action listener set above
        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {


            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // This listener submits on Done even when the field is empty, so the listener may
                // receive an empty string.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitCode();
                    handled = true;
                }
                return handled;
            }

        }
        );
    }

}
