/*
 * Drives the phone-number entry step. On start, Done is enabled only while the number widget
 * reports a valid number. The view also subscribes to the permission result for request code 1000.
 * Whether the permission is granted or denied, it tries to prefill the country and number from the
 * SIM and then enables the number widget. Both subscriptions are kept in eventListeners and
 * released in onStop. The fields are assigned by the generated subclass before onStart runs.
 */
package ru.pelraro.woof.screen.registration;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import ru.pelraro.event.listener.CompositeSubscription;
import ru.pelraro.woof.controller.PermissionManager;
import ru.pelraro.woof.controller.registration.RegistrationBase;
import ru.pelraro.woof.controller.proto.ClientPreferences;
import ru.pelraro.woof.controller.registration2.RegistrationController;
import ru.pelraro.woof.statistics.St;
import ru.pelraro.woof.statistics.Statistics;
import ru.pelraro.woof.util.PermissionUtils;
import ru.pelraro.woof.util.ViewUtils;

public class EnterPhoneView extends RegistrationView {

    PhoneNumber phoneNumberView;
    View doneButton;
    RegistrationController registrationController;
    PermissionManager controller;
    View progressView;
    ClientPreferences protoController;
    RegistrationBase registrationService;

    /**
     * Holds the subscriptions made in onStart so that onStop can release them together.
     */
    private final CompositeSubscription eventListeners = new CompositeSubscription();

    public EnterPhoneView(Context context) {
        super(context);
    }

    @Override
    public final void resetInput() {
        phoneNumberView.phoneInput.requestFocus();
    }

    @Override
    public final boolean canGoBack() {
        return true;
    }

    @Override
    public final void setBackable(boolean backable) {
        ViewUtils.setVisible(progressView, backable);
    }

    @Override
    public final boolean isBackable() {
        return progressView.getVisibility() == View.VISIBLE;
    }

    @Override
    public final void onStart() {
        super.onStart();

        Statistics.Registration stats = St.send(Statistics.Registration.class);
        stats.enterPhone();
        getActivity().hideSystemUi();

        // Keeps Done's enabled state in step with the number widget's validity.
        eventListeners.add(
                phoneNumberView.validityListeners.subscribe(new PhoneNumber.ValidityListener() {
                    @Override
                    public void onValidityChanged(boolean valid) {
                        doneButton.setEnabled(valid);
                    }
                }))
                .add(this.controller.subscribe(1000, new PermissionManager.PermissionListener() {

            @Override
            public void onGranted() {
                // Grant and denial run the same routine, because detectCountry checks the
                // permissions itself.
                detectCountry();
            }

            @Override
            public void onDenied() {
                detectCountry();
            }

            private void detectCountry() {
                // Either permission is enough to attempt detection.
                if (PermissionUtils.hasPermission(getContext(), Manifest.permission.READ_PHONE_STATE)
                || PermissionUtils.hasPermission(getContext(), Manifest.permission.READ_SMS)) {
                    RegistrationController registration = registrationController;
                    // Prefill the country and number only while no number has been entered
                    if (TextUtils.isEmpty(registration.getPhoneNumber()) && !registration.skipDetection) {
                        // Reads the number and country code from the SIM.
                        String phone = registration.countryDetector.getPhoneNumber();
                        String countryCode = registration.countryDetector.getCountryCode();
                        // The controller is updated only when both values were detected; a partial
                        // result leaves it untouched.
                        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(countryCode)) {
                            registration.setCountryCode(countryCode);
                            registration.phoneNumber = phone;
                            // Tells phone-change subscribers that the country and number were
                            // replaced.
                            registration.listeners.getProxy().onPhoneChanged();
                        }
                    }
                }
                // Input is enabled whatever the detection outcome, so the user can still type a
                // number without the permissions.
                phoneNumberView.setEnabled(true);
            }
        }));
    }

    @Override
    public final void onStop() {
        // Subscriptions are released before the superclass stops.
        eventListeners.unregister();
        super.onStop();
    }

    @Override
    public final boolean handleBackPress() {
        // Finishes the activity and returns true to mark the back press as handled.
        getActivity().finish();
        return true;
    }
}
