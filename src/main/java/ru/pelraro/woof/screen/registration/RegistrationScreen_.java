/*
 * Binds RegistrationScreen to its layout and controller and keeps its dialogs and flow changes on
 * the main thread. The constructor fetches the controller, create inflates the layout once, and
 * inflation triggers onViewChanged. That method binds the two frames and either finishes at once
 * or starts the flow. Most overrides run their base method directly when already on the main
 * thread and post it to a main-looper Handler otherwise; resetRegistration always posts.
 */
package ru.pelraro.woof.screen.registration;

import android.view.View;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.libverify.api.b_2;
import ru.pelraro.woof.controller.registration.RegistrationController2;

public final class RegistrationScreen_ extends RegistrationScreen implements OnViewChangedListener,
        HasViews {

    /**
     * Guards onFinishInflate so the layout is inflated and the views bound only once.
     */
    private boolean inflated = false;

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    private RegistrationScreen_(final Context context) {
        super(context);
        // This instance's notifier is installed only while the listener registers, so the
        // registration lands on it; the previous notifier is restored afterwards.
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        this.controller = RegistrationController2.getInstance(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * A view built in code is not inflated from XML, so create calls onFinishInflate itself to
     * inflate and bind.
     */
    public static RegistrationScreen create(final Context context) {
        final RegistrationScreen_ instance = new RegistrationScreen_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public final void onFinishInflate() {
        if (!this.inflated) {
            this.inflated = true;
            inflate(getContext(), R.layout.registration_screen, this);
            // Calls onViewChanged, which binds the frames and starts the flow; the controller is
            // already set by the constructor.
            this.viewNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(final HasViews hasViews) {
        this.spinnerContainer = ((FrameLayout)hasViews.internalFindViewById(R.id.spinner_container_view));
        this.rootView = ((FrameLayout)hasViews.internalFindViewById(R.id.root_view));
        // With an existing profile the screen finishes straight away; otherwise the
        // post-registration flag is stored as false and the flow opens at the start view.
        if (!controller.hasNoProfile()){
            done();
        } else {
            controller.persistentState.postRegistrationFinished().put(false);
            startRequest(false);
        }
    }

    /**
     * Bound to the main looper, so work posted from other threads runs on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    @Override
    public final void showWrongCodeDialog() {
        // On the main thread the dialog is shown at once; elsewhere it is posted and appears only
        // after the main thread's current work.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showWrongCodeDialog();
        } else {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    RegistrationScreen_.super.showWrongCodeDialog();
                }
            });
        }
    }

    @Override
    public final void showError(final b_2.c code) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showError(code);
        } else {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    RegistrationScreen_.super.showError(code);
                }
            });
        }
    }

    @Override
    public final void showNetworkRetryDialog() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showNetworkRetryDialog();
        } else {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    RegistrationScreen_.super.showNetworkRetryDialog();
                }
            });
        }
    }

    @Override
    public final void showNotice() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showNotice();
        } else {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    RegistrationScreen_.super.showNotice();
                }
            });
        }
    }

    @Override
    public final void resetRegistration() {
        // Posted even on the main thread, so the reset and the new subscription run after the
        // caller, such as a dialog click or a listener callback, has returned.
        handler.post(new Runnable() {
            @Override
            public final void run() {
                RegistrationScreen_.super.resetRegistration();
            }
        });
    }

    @Override
    public final void done() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.done();
        } else {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    RegistrationScreen_.super.done();
                }
            });
        }
    }
}
