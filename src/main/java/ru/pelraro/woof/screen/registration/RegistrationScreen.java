/*
 * Runs the registration flow on one screen by swapping RegistrationView children in rootView as
 * the controller's registrationSettings reports events. startRequest replaces any earlier
 * subscription with a RegistrationEventListener. Its callbacks choose the next view (start, phone
 * entry or code entry), show toasts or dialogs, or restart the session through resetRegistration,
 * which resets it and subscribes again at phone entry. The screen keeps one subscription, the last
 * shown dialog and the view last switched in; onStop and onDetach dismiss the dialog, and onDetach
 * also drops the subscription. The backable flag decides whether onBackPressed acts and whether
 * switchView may replace the view, and done hands over to the next screen once login completes.
 */
package ru.pelraro.woof.screen.registration;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.text.MessageFormat;

import life.o.ContainerHost;
import life.o.R;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.libverify.api.b_2;
import ru.pelraro.woof.ActivityHost;
import ru.pelraro.woof.controller.cache.registration.PhoneFormatter;
import ru.pelraro.woof.controller.registration.RegistrationController2;
import ru.pelraro.woof.controller.registration.RegistrationEventListener;
import ru.pelraro.woof.controller.registration.RegistrationData;
import ru.pelraro.woof.screen.AvatarChoiceScreen;
import ru.pelraro.woof.screen.AvatarChoiceScreen_;
import ru.pelraro.woof.screen.Screen;

/**
 * RegistrationScreen -- screen for managing registraion flow states
 */
public class RegistrationScreen extends Screen {

    /**
     * Assigned in RegistrationScreen_'s constructor; every session call in this class goes through
     * its registrationSettings.
     */
    RegistrationController2 controller;

    /**
     * Bound from the registration_screen layout in RegistrationScreen_.onViewChanged, as rootView
     * below is.
     */
    FrameLayout spinnerContainer;

    /**
     * Holds exactly one registration view at a time, because switchView clears it before adding
     * the next.
     */
    FrameLayout rootView;

    /**
     * Only the most recently shown dialog is kept; dismissDialog dismisses that one and clears the
     * reference.
     */
    private AlertDialog dialog;
    /**
     * Current subscription to registrationSettings; null before startRequest and after
     * unregisterCallback.
     */
    private Subscription stateListener;
    @SuppressWarnings("WeakerAccess")
    RegistrationView currentView;
    /**
     * Same view as currentView once switchView has run; null beforehand, which onBackPressed
     * treats as nothing in progress.
     */
    private RegistrationView progressView;
    private boolean backable;

    /**
     * The old subscription is dropped before a new listener is registered, so one session event
     * never reaches two listeners. enterPhone only takes effect once onSubscribed fires: true
     * opens phone entry directly, false shows the start view whose next button leads there.
     */
    final void startRequest(final boolean enterPhone) {
        if (stateListener != null) {
            stateListener.unregister();
        }
        setNonBackable();
        final RegistrationEventListener listener = new RegistrationEventListener() {
            @Override
            public final void onLogout() {
                // Logout ends the session; showNotice resets it and tells the user with a
                // single-button dialog.
                showNotice();
            }

            @Override
            public final void onVerificationStateChanged(final b_2.r verificationState) {
                // A state change ends the progress of the request that led to it.
                setBackable(true);
                showCodeEntry(verificationState);
            }

            @Override
            public final void onSmsCode(final String time) {
                // RegistrationView.setCodeText does nothing by default, so the text appears only
                // in views that override it.
                currentView.setCodeText(time);
                setBackable(true);
            }

            @Override
            public final void onLoginCompleted() {
                done();
            }

            @Override
            public final void onLoginStarted() {
                // The callback carries no state, so the verification result is read from a fresh
                // snapshot of the session.
                final b_2.r verificationState = controller.registrationSettings.snapshotState().verificationResult;
                setBackable(true);
                showCodeEntry(verificationState);
                setBackable(true);
            }

            @Override
            public final void onVerificationError(final b_2.c code) {
                // OK shows nothing, a wrong SMS code gets the resend-or-retry dialog, and every
                // other code gets the general error dialog with retry and cancel.
                switch (code) {
                    case OK:
                        break;
                    case INCORRECT_SMS_CODE:
                        showWrongCodeDialog();
                        break;
                    default:
                        showError(code);
                        break;
                }
                setNonBackable();
            }

            @Override
            public final void onPhoneVerificationStarted() {
                setBackable(false);
            }

            @Override
            public final void onSubscribed() {
                // The first view is chosen only after the subscription is confirmed, so its
                // actions reach a live listener.
                if (enterPhone){
                    switchView(EnterPhoneView_.create(getContext()));
                } else {
                    switchView(StartView_.create(getContext(), new View.OnClickListener() {
                        @Override
                        public final void onClick(final View v) {
                            switchView(EnterPhoneView_.create(getContext()));
                        }
                    }));
                }
            }

            @Override
            public final void onCallRequested() {
                setBackable(true);
            }

            @Override
            public final void onLoginCancelled() {
                // A cancelled login offers a retry dialog that cannot be dismissed without
                // choosing.
                showNetworkRetryDialog();
            }

            @Override
            public final void onPhoneNumberError(final String countryCode, final String phoneNumber, final b_2.c code) {
                final Context context = getContext();
                String message = null;
                // Maps the code to a toast text. The two number-format codes show the number as
                // formatted by PhoneFormatter, the two network codes share one message, OK leaves
                // message null, and anything else gets the general error.
                switch (code) {
                    case OK:
                        break;
                    case UNSUPPORTED_NUMBER:
                    case INCORRECT_PHONE_NUMBER:
                        message = MessageFormat.format(getResources().getString(R.string.reg_phone_number_phone_format_error),
                                PhoneFormatter.format(countryCode, phoneNumber));
                        break;
                    case NETWORK_ERROR:
                    case NO_NETWORK:
                        message = getResources().getString(R.string.reg_phone_number_network_error);
                        break;
                    default:
                        message = getResources().getString(R.string.reg_general_error);
                        break;
                }
                setNonBackable();
                // Guards the OK case, whose message stays null, so no empty toast is shown.
                if (!TextUtils.isEmpty(message)) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public final void onVerificationFailed(final b_2.c code) {
                final Context context = getContext();
                String message = null;
                // Network failures keep the session so the user can try again; any other code, OK
                // included since it has no case here, resets to phone entry. Every branch sets a
                // message, so a toast always follows.
                switch (code) {
                    case NETWORK_ERROR:
                    case NO_NETWORK:
                        message = getResources().getString(R.string.reg_phone_number_network_error);
                        break;
                    default:
                        resetRegistration();
                        message = getResources().getString(R.string.reg_general_error);
                        break;
                }
                setNonBackable();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        };

         // Kept so a later startRequest or unregisterCallback can end this subscription.
         stateListener = controller.registrationSettings.subscribe(listener);
    }

    /**
     * Builds the code entry view from a session snapshot and wires its three actions back to
     * registrationSettings. The view gets the time already elapsed since the request: with
     * requestTime 10000 and elapsedRealtime 25000 it receives 15000 ms, which holds only if
     * requestTime came from the same clock.
     */
    private void showCodeEntry(final b_2.r verificationState) {
        final RegistrationData state = controller.registrationSettings.snapshotState();
        final Context context = getContext();
        // Zero means no code request is on record; the elapsed time would then count from boot, so
        // the method fails fast instead.
        if (state.requestTime == 0L) {
            throw new IllegalStateException("No pending request");
        }
        final EnterCodeView view = EnterCodeView_.build(context, verificationState,
                SystemClock.elapsedRealtime() - state.requestTime,
                PhoneFormatter.format(state.countryCode, state.phone));
        view.setValidationData(verificationState);
        // Entering a code submits it, changing the number restarts at phone entry, and the IVR
        // action asks for a verification call.
        view.setCallback(new EnterCodeView.EnterCodeListener() {
            @Override
            public final void onCodeEntered(final String code) {
                controller.registrationSettings.submitSmsCode(code);
            }

            @Override
            public final void onChangeNumberRequested() {
                resetRegistration();
            }

            @Override
            public final void onIvrRequested() {
                controller.registrationSettings.requestCallVerification();
            }
        });
        switchView(view);
    }

    @SuppressWarnings("unused")
    void showWrongCodeDialog() {
        dialog = new AlertDialog.Builder(getContext()).setMessage(R.string.reg_sms_code_dialog_check_code_text)
                .setPositiveButton(R.string.reg_sms_code_dialog_get_new_text, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialog, final int which) {
                        controller.registrationSettings.resendCode();
                    }
                }).setNegativeButton(R.string.reg_sms_code_dialog_retry_text, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialog, final int which) {
                        currentView.resetInput();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialog) {
                        // The verifier goes on waiting for the code; the typed input stays.
                    }
                }).show();
    }

    @SuppressWarnings("unused")
    public void showError(final b_2.c code) {
        final int message;
        switch (code) {
            case OK:
                return;
            case NETWORK_ERROR:
            case NO_NETWORK:
                message = R.string.reg_phone_number_network_error;
                break;
            default:
                message = R.string.reg_general_error;
        }
        dialog = new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialog, final int which) {
                        resetRegistration();
                    }
                })
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialog, final int which) {
                        controller.registrationSettings.submitSmsCode(controller.registrationSettings.snapshotState().smsCode);
                    }
                })
                .show();
    }

    /**
     * Same retry and cancel actions as showError, made non-cancelable after show so back or an
     * outside tap cannot close it without a choice.
     */
    void showNetworkRetryDialog() {
        dialog = new AlertDialog.Builder(getContext())
                .setMessage(R.string.reg_phone_number_network_error_retry)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialog, final int which) {
                        resetRegistration();
                    }
                })
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialog, final int which) {
                        controller.registrationSettings.submitSmsCode(controller.registrationSettings.snapshotState().smsCode);
                    }
                }).show();
        dialog.setCancelable(false);
    }

    /**
     * The session is reset before the dialog appears, so phone entry is already behind it and the
     * OK button needs no action of its own.
     */
    void showNotice() {
        resetRegistration();
        dialog = new AlertDialog.Builder(getContext())
                .setMessage(R.string.reg_phone_number_network_error_retry)
                .setPositiveButton(R.string.ok, null)
                .show();
        dialog.setCancelable(false);
    }

    /**
     * Always restarts at phone entry, never at the start view, and builds a new subscription.
     */
    void resetRegistration() {
        controller.registrationSettings.resetSession();
        startRequest(true);
    }

    /**
     * The screen removes itself first; the avatar choice screen follows only when the controller
     * reports an incomplete profile.
     */
    void done() {
        ((ContainerHost) getActivity()).removeLifecycleContainer(this);
        if (controller.isProfileIncomplete()) {
            final Context context = getContext();
            ((ActivityHost) getActivity())
                    .addLifecycleContainer(AvatarChoiceScreen_.build(context, AvatarChoiceScreen.ChoiceMode.MODE_REGISTRATION));
        }
    }

    @Override
    public final boolean onBackPressed() {
        if (progressView == null || backable) {
            if (controller.registrationSettings.resetSession()) {
                startRequest(true);
            } else {
                unregisterCallback();
                getActivity().finish();
            }
        }
        return true;
    }

    public RegistrationScreen(final Context context) {
        super(context);
    }

    @Override
    public final void onStart() {
        super.onStart();
        getActivity().hideSystemUi();
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Dismissing here keeps a dialog from staying on the window once the screen stops.
        dismissDialog();
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        notifyViewHidden();
        unregisterCallback();
        dismissDialog();
    }

    private void unregisterCallback() {
        if (stateListener != null) {
            stateListener.unregister();
            stateListener = null;
        }
    }

    /**
     * Refuses to replace a view while a non-backable progress view is shown. rootView is cleared
     * before the new view is added. notifyViewHidden runs after progressView changes but before
     * currentView does, so onHidden reaches the outgoing view, not the new one.
     */
    private void switchView(final RegistrationView view) {
        if (progressView != null && !backable) {
            throw new IllegalStateException("Switch state while non-backable progress on the screen!");
        }
        if (progressView != null){
            progressView.setBackable(false);
        }
        rootView.removeAllViews();
        view.setId(0);
        rootView.addView(view);
        progressView = view;
        notifyViewHidden();
        currentView = view;
        setNonBackable();
    }

    /**
     * Does nothing before the first switchView, while currentView is still null.
     */
    private void notifyViewHidden() {
        if (currentView != null) {
            currentView.onHidden();
        }
    }

    final void setBackable(final boolean backable) {
        if (progressView != null) {
            progressView.setBackable(true);
        }
        this.backable = backable;
    }

    final void setNonBackable() {
        if (progressView != null) {
            progressView.setBackable(false);
        }
        this.backable = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        return super.dispatchTouchEvent(e);
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        final boolean an = progressView.isBackable();
        final boolean cn = currentView != null;
        final boolean isBack = event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK;
        if (an && cn && isBack && currentView.canGoBack()) { // back
            return super.dispatchKeyEvent(event);
        }
        return (an || super.dispatchKeyEvent(event));
    }
}
