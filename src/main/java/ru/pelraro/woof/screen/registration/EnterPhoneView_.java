/*
 * Builds and wires the phone-entry view. The constructor assigns the preferences, the phone-number
 * delegate used as registrationController, the permission manager and the registration service.
 * The first onFinishInflate inflates the layout and fires onViewChanged once. That method binds
 * the views and sets the Done handler. Next it either requests the permissions or, if they are
 * already granted, notifies the code-1000 subscribers directly. Last, it gives the delegate to the
 * number widget. Done starts registration with the country code and number, or shows an error
 * dialog if either is empty.
 */
package ru.pelraro.woof.screen.registration;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;

import life.o.R;

import org.androidannotations.api.f;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.event.listener.Broadcaster;
import ru.pelraro.woof.controller.PermissionManager;
import ru.pelraro.woof.controller.PermissionManagerInstance;
import ru.pelraro.woof.controller.registration.RegistrationController2;
import ru.pelraro.woof.controller.proto.ClientPreferences;
import ru.pelraro.woof.controller.registration2.MainThreadPhoneNumberDelegate;
import ru.pelraro.woof.controller.registration2.MainThreadPhoneNumberDelegateCallable;
import ru.pelraro.woof.lifecycle.LifecycleActivity;
import ru.pelraro.woof.util.ViewUtils;

public final class EnterPhoneView_ extends EnterPhoneView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private EnterPhoneView_(Context context) {
        super(context);
        {
            // Dependencies are assigned while this instance's notifier is installed, and the
            // previous notifier is restored afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
            {
                protoController = new ClientPreferences(getContext());
                OnViewChangedNotifier.registerOnViewChangedListener(this);
                Context delegateContext = getContext();
                MainThreadPhoneNumberDelegate delegate;
                // Both branches produce a MainThreadPhoneNumberDelegate. It serves as
                // registrationController and later as the number widget's delegate.
                if (org.androidannotations.api.a_2.Ay()) {
                    delegate = MainThreadPhoneNumberDelegate.create(delegateContext);
                    delegate.afterInject_();
                } else {
                    delegate = (MainThreadPhoneNumberDelegate) f.e(new MainThreadPhoneNumberDelegateCallable(delegateContext));
                }
                registrationController = delegate;
                controller = PermissionManagerInstance.getInstance(getContext());
                registrationService = RegistrationController2.getInstance(getContext());
            }
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
    }

    public static EnterPhoneView create(Context context) {
        return build(context);
    }

    /**
     * Calls onFinishInflate itself, so the views are bound when build returns. create is an alias
     * for build.
     */
    public static EnterPhoneView build(Context context) {
        EnterPhoneView_ instance = new EnterPhoneView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.registration_enter_phone_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        phoneNumberView = ((PhoneNumber) hasViews.internalFindViewById(R.id.phone_number_view));
        doneButton = hasViews.internalFindViewById(R.id.done);
        progressView = hasViews.internalFindViewById(R.id.registration_enter_phone_view_progress);
        if (doneButton != null) {
            doneButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    // Stores a fixed value in the clientId preference each time Done is pressed,
                    // before the inputs are checked.
                    protoController.clientId().put("oh-uh");
                    String countryCode = registrationController.getCountryCode();
                    String phone = registrationController.getPhoneNumber();
                    // Both values must be non-empty. An empty country code, for example, shows the
                    // wrong-code dialog and registration is not started.
                    if (!TextUtils.isEmpty(countryCode) && !TextUtils.isEmpty(phone)) {
                        ViewUtils.hideSoftKeyboard(phoneNumberView.phoneInput);
                        registrationService.registrationSettings.startRegistration(countryCode, phone);
                    } else {
                        new AlertDialog.Builder(getContext())
                                .setMessage(R.string.reg_phone_number_wrong_phone_code_error)
                                .setPositiveButton(R.string.ok, null).show();
                    }
                }

            }
            );
        }
        PermissionManager controller = this.controller;
        LifecycleActivity activity = getActivity();
        // Ask for the permissions, or notify the subscribers at once when they are already granted
        if (!PermissionManager.hasPermissions(activity, PermissionManager.ALL_PERMISSIONS)) {
            ActivityCompat.requestPermissions(activity, PermissionManager.ALL_PERMISSIONS, 1000);
        } else {
            Broadcaster<PermissionManager.PermissionListener> broadcaster;
            // The subscriber map is read under controller.lock, and the broadcast happens after
            // the lock is released.
            synchronized (controller.lock) {
                broadcaster = controller.subscribers.get(1000);
            }
            // With no subscriber for code 1000 there is no broadcaster, and the notification is
            // skipped.
            if (broadcaster != null) {
                broadcaster.getProxy().onGranted();
            }
        }
        // The widget receives the delegate that holds the country and number read by the Done
        // handler.
        phoneNumberView.setPhoneNumberDelegate(registrationController);
    }

}
