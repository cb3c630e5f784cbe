/*
 * Drives phone-number registration. It normalizes the number, opens a verification session through
 * VerificationManager's verifier and reacts to the verifier's state callbacks in a. On a final
 * state it trades the session for a login through the proto client. Progress is mirrored in the
 * in-memory RegistrationData and in RegistrationPreferences, so subscribe can restore and resume a
 * session after a restart. Dependencies are package fields set by the subclass factory and must be
 * filled before any method runs. endSession resets in-memory state; clearSession also wipes the
 * stored session but keeps the phone and country.
 */
package ru.pelraro.woof.controller.registration;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.concurrent.Future;

import life.o.R;

import ru.pelraro.ui.thread.ReleaseUtils;
import ru.pelraro.event.listener.Broadcaster;
import ru.pelraro.event.listener.ListenerList;
import ru.pelraro.event.listener.Subscription;
import ru.pelraro.jproto.wim.callbacks.StartSessionWithTokenCallback;
import ru.pelraro.util.ErrorReporter;
import ru.pelraro.woof.controller.profile.ProfileStore;
import ru.pelraro.woof.controller.proto.ProtoClient;
import ru.pelraro.woof.util.CallbackHolder;

public class RegistrationController implements ru.pelraro.libverify.api.b_2.q {
    /**
     * Sends RegistrationListener callbacks. errorListeners carries only onVerificationError, and
     * subscribe adds each listener to both.
     */
    final Broadcaster<RegistrationListener> mainListeners = new ListenerList<>(RegistrationListener.class);
    final Broadcaster<RegistrationEventListener> errorListeners = new ListenerList<>(RegistrationEventListener.class);
    final RegistrationData state = new RegistrationData();
    ProtoClient protoClient;
    SessionStarter sessionGuard;
    RegistrationPreferences preferences;
    RegistrationNavigator navigator;
    ProfileStore profileManager;
    VerificationManager verificationManager;
    /**
     * Nothing shown here resets this flag, so the token request in the WAITING_FOR_SMS_CODE branch
     * goes out at most once per controller.
     */
    private boolean codeRequested = false;

    RegistrationController() {
    }

    public void startRegistration(String useCountryCode, String phoneNumber) {
        String validPhone = PhoneNumbers.normalize(useCountryCode, phoneNumber);
        // An empty normalized result means the number was rejected: listeners get
        // INCORRECT_PHONE_NUMBER and no session is opened.
        if (TextUtils.isEmpty(validPhone)) {
            this.mainListeners.getProxy().onPhoneNumberError(useCountryCode, phoneNumber, ru.pelraro.libverify.api.b_2.c.INCORRECT_PHONE_NUMBER);
            return;
        }
        this.mainListeners.getProxy().onPhoneVerificationStarted();
        // Closes any earlier session first, so this controller drives only one verifier session at
        // a time.
        endSession();
        VerificationManager verificationManager = this.verificationManager;
        ru.pelraro.libverify.api.b_2 verifier = verificationManager.ensureVerifier();
        String sessionTitle = VerificationManager.ServiceType.REGISTRATION.getLocalizedName(verificationManager.context);
        // The templates are built once and cached on the manager. The two resource arrays are
        // paired by index, so the templates array must be at least as long as the languages array
        // or the loop throws.
        if (verificationManager.languageTemplates == null) {
            String[] codeLanguages = verificationManager.context.getResources().getStringArray(R.array.default_sms_code_languages);
            String[] codeTemplates = verificationManager.context.getResources().getStringArray(R.array.default_sms_code_templates);
            verificationManager.languageTemplates = new HashMap<>();
            for (int i = 0; i < codeLanguages.length; i++) {
                verificationManager.languageTemplates.put(codeLanguages[i], codeTemplates[i]);
            }
        }
        // The verifier returns the new session id; a later matches each incoming state against it.
        this.state.verificationId = verifier.b(sessionTitle, validPhone, verificationManager.languageTemplates);
        this.state.requestTime = SystemClock.elapsedRealtime();
        this.state.countryCode = useCountryCode;
        this.state.phone = phoneNumber;
        // Storing country, phone, session id and start time lets subscribe restore this session
        // after the process restarts.
        this.preferences.edit().countryCode().put(useCountryCode).phoneNumber().put(phoneNumber).sessionId().put(this.state.verificationId).requestStartTime().put(this.state.requestTime).apply();
    }

    public void resendCode() {
        // checkSessionStarted only reports a missing session and does not stop the request below.
        this.checkSessionStarted();
        this.verificationManager.ensureVerifier().fa(this.state.verificationId);
        this.state.requestTime = SystemClock.elapsedRealtime();
        this.preferences.edit().requestStartTime().put(this.state.requestTime).apply();
    }

    public void requestCallVerification() {
        this.checkSessionStarted();
        // The result of the call request comes back through onVerificationResult, which the
        // main-thread subclass may repost.
        this.verificationManager.ensureVerifier().a(this.state.verificationId, new ru.pelraro.libverify.api.b_2.d() {
            @Override
            public final void a(ru.pelraro.libverify.api.b_2.c result) {
                RegistrationController.this.onVerificationResult(result);
            }
        });
        this.state.requestTime = SystemClock.elapsedRealtime();
        this.preferences.edit().requestStartTime().put(this.state.requestTime).apply();
        this.mainListeners.getProxy().onCallRequested();
    }

    public void submitSmsCode(String code) {
        // If the last known state already carries a non-empty e, the code is not sent again and
        // the session start goes ahead directly.
        if (this.state.verificationResult != null && !TextUtils.isEmpty(this.state.verificationResult.e)) {
            this.handleSessionState(this.state.verificationResult);
        } else {
            this.enterSmsCode(code);
        }
    }

    public Subscription subscribe(RegistrationEventListener listener) {
        // Both broadcaster subscriptions are joined into the one Subscription returned to the
        // caller.
        Subscription subscription = CallbackHolder.broadcastVarargs(Subscription.class, new Subscription[]{this.mainListeners.subscribe(listener), this.errorListeners.subscribe(listener)});
        listener.onSubscribed();
        VerificationManager verificationManager = this.verificationManager;
        // Makes this controller the receiver of the states that ensureVerifier's forwarder relays.
        verificationManager.listener = this;
        if (verificationManager.libVerifyClient == null) {
            // When no verifier exists yet, it is created on a new thread.
            new Thread(new VerificationInitRunnable(verificationManager)).start();
        }
        // Overwrites the in-memory country, phone, session id and request time with the stored
        // values, so a restarted process picks up the saved session.
        this.restoreState(this.state);
        boolean hasStateSaved = false;

        // While a session-start request is running, the new listener is told that verification has
        // already started.
        if (this.sessionGuard.isRunning()) {
            this.preferences.getCountryCode().get();
            this.preferences.getPhoneNumber().get();
            listener.onPhoneVerificationStarted();
        }

        // A stored session id means a session was under way. The verifier is asked for its state,
        // which comes back to this controller through a, and the navigator resumes for the
        // listener.
        if (!TextUtils.isEmpty((CharSequence) this.preferences.getSessionId().get())) {
            this.verificationManager.ensureVerifier().a(this.preferences.getSessionId().get(), this);
            hasStateSaved = true;
        }

        if (hasStateSaved) {
            this.navigator.resumeVerification(listener);
        }

        return subscription;
    }

    @Override
    public void a(String sessionId, ru.pelraro.libverify.api.b_2.r verificationState) {
        // Null states and states for any other session id are dropped, so callbacks from a closed
        // session cannot move the flow.
        if (verificationState == null || !TextUtils.equals(sessionId, this.state.verificationId)) {
            return;
        }

        this.state.verificationResult = verificationState;
        switch (verificationState.bqr) {
            case WAITING_FOR_SMS_CODE:
                this.mainListeners.getProxy().onVerificationStateChanged(verificationState);
                // A WAITING_FOR_SMS_CODE state can still carry a non-OK code; it goes only to
                // errorListeners, after the state update.
                if (verificationState.bqt != ru.pelraro.libverify.api.b_2.c.OK) {
                    this.errorListeners.getProxy().onVerificationError(verificationState.bqt);
                }

                if (!this.codeRequested) {
                    // The first time a code is awaited, a token request is sent with null for the
                    // first two arguments, and EmptySessionCallback ignores its reply.
                    this.protoClient.startSessionWithToken(null, null, this.state.verificationId, new EmptySessionCallback(this));
                    this.codeRequested = true;
                }
                break;
            case FINAL:
                this.handleSessionState(verificationState);
                break;
            case FAILED:
                this.handleSessionError(verificationState);
                break;
            // default sits in the middle of the switch but catches only states with no case label;
            // the cases below it still match. Unhandled states are reported and otherwise ignored.
            default:
                ErrorReporter.report(new IllegalStateException(String.format("Handler for %s state is not defined", verificationState.bqr)));
                break;
            case VERIFYING_SMS_CODE:
                this.notifyState(verificationState);
                break;
            case SUCCEEDED:
                break;
            case SUSPENDED:
                boolean suspended = false;
                // SUSPENDED is passed on as a state only when d, bqu and bqv are all present;
                // otherwise listeners are told that verification started.
                if (!TextUtils.isEmpty(verificationState.d) && verificationState.bqu != null && verificationState.bqv != null) {
                    suspended = true;
                }

                if (suspended) {
                    this.notifyState(verificationState);
                } else {
                    this.mainListeners.getProxy().onPhoneVerificationStarted();
                }
                break;
            case VERIFYING_PHONE_NUMBER:
            case INITIAL:
                // This is the last case, so it needs no break.
                this.mainListeners.getProxy().onPhoneVerificationStarted();
        }
    }

    /**
     * Runs for a FINAL state or from submitSmsCode. A non-empty e starts the session exchange
     * unless one is already running; an empty e is handled as a failure.
     */
    private void handleSessionState(ru.pelraro.libverify.api.b_2.r verificationState) {
        if (!TextUtils.isEmpty(verificationState.e)) {
            this.notifyState(verificationState);
            if (!this.sessionGuard.isRunning()) {
                this.checkSessionStarted();
                SessionStarter.RequestFactory requestFactory = new SessionTokenFactory(this, verificationState.d, verificationState);
                StartSessionCallback callback = new StartSessionCallback(this);
                // Cancels any leftover request before storing the new subscription, so the guard
                // tracks only the newest request.
                this.sessionGuard.cancel();
                // The callback sits behind a holder, and the holder's target is what the request
                // receives. Joining the future and the holder into the guard's subscription lets
                // the guard's cancel reach both.
                CallbackHolder.CallbackRef<StartSessionWithTokenCallback> holder = CallbackHolder.register(StartSessionWithTokenCallback.class, callback);
                Future future = requestFactory.start(holder.target);
                this.sessionGuard.subscription = CallbackHolder.broadcastVarargs(Subscription.class, new Subscription[]{new SessionStarter.FutureSubscription(future), holder});
            }
        } else {
            this.handleSessionError(verificationState);
        }
    }

    private void handleSessionError(ru.pelraro.libverify.api.b_2.r verificationState) {
        // Reports the state's error code, then clears the stored session so a later subscribe does
        // not resume it.
        this.mainListeners.getProxy().onVerificationFailed(verificationState.bqt);
        this.clearSession();
    }

    public RegistrationData snapshotState() {
        // Copies the in-memory state and then overlays the stored fields. The snapshot's country,
        // phone, id and time therefore come from preferences, while its other fields keep their
        // in-memory values.
        RegistrationData result = this.state.copy();
        this.restoreState(result);
        return result;
    }

    private void restoreState(RegistrationData outData) {
        // The stored fields default to an empty string and 0, so callers see those values, not
        // null, when nothing is stored.
        outData.countryCode = this.preferences.getCountryCode().get();
        outData.phone = this.preferences.getPhoneNumber().get();

        outData.verificationId = this.preferences.getSessionId().get();
        outData.requestTime = this.preferences.getRequestStartTime().get();
    }

    public void stopVerification() {
        this.endSession();
    }

    public void cancelCall() {
        this.checkSessionStarted();
        this.verificationManager.ensureVerifier().eZ(this.state.verificationId);
    }

    private void checkSessionStarted() {
        // Only reports the problem; the caller goes on even with an empty id.
        if (TextUtils.isEmpty(this.state.verificationId))
            ErrorReporter.report(new IllegalStateException("Session must be started before this request"));
    }

    public boolean resetSession() {
        return this.clearSession();
    }

    final boolean clearSession() {
        // endSession runs first, so the verifier session is closed while its id is still known.
        boolean sessionCleared = this.endSession();
        // Wiping every key and then writing back phone and country keeps the number for the next
        // attempt, while the session id and start time are dropped.
        this.preferences.clear();
        this.preferences.edit()
                .phoneNumber().put(this.state.phone)
                .countryCode().put(this.state.countryCode)
                .apply();
        return sessionCleared;
    }

    private boolean endSession() {
        // Cancels a pending session-start request whether or not a session id exists.
        this.sessionGuard.cancel();
        boolean sessionEnded = false;

        // Returns true only when there was an id to close.
        if (!TextUtils.isEmpty(this.state.verificationId)) {
            this.verificationManager.ensureVerifier().eX(this.state.verificationId);
            sessionEnded = true;
        }

        this.state.verificationId = null;
        this.state.verificationResult = null;
        this.state.smsCode = null;
        this.state.requestTime = 0L;
        return sessionEnded;
    }

    void onVerificationResult(ru.pelraro.libverify.api.b_2.c result) {
        // A non-OK result is reported as a phone-number error against the stored country and
        // phone. OK re-sends the last known state, if there is one.
        if (result != ru.pelraro.libverify.api.b_2.c.OK) {
            this.mainListeners.getProxy().onPhoneNumberError(this.state.countryCode, this.state.phone, result);
        } else {
            if (this.state.verificationResult != null) {
                this.notifyState(this.state.verificationResult);
            }
        }
    }

    void enterSmsCode(String code) {
        this.checkSessionStarted();
        // The code is kept in state and also echoed to listeners through onSmsCode.
        this.state.smsCode = code;
        this.verificationManager.ensureVerifier().ap(this.state.verificationId, code);
        this.mainListeners.getProxy().onSmsCode(code);
    }

    private void notifyState(ru.pelraro.libverify.api.b_2.r verificationState) {
        this.mainListeners.getProxy().onVerificationStateChanged(verificationState);
        // A non-empty bqu.bqC is also delivered through onSmsCode, after the state change.
        if (verificationState.bqu != null && !TextUtils.isEmpty(verificationState.bqu.bqC)) {
            this.mainListeners.getProxy().onSmsCode(verificationState.bqu.bqC);
        }
    }
}
