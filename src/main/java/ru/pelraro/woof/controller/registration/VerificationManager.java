/*
 * Owns the libverify client used for phone verification and its settings: application name and
 * key, context, SMS code templates and a listener slot. ensureVerifier creates the client on first
 * use. It also registers a forwarder that passes each session state to whatever listener is set at
 * that moment, so the listener can be changed later. Static helpers derive a state's timeout and
 * check a typed code against the state's expected length and digit rule.
 * ResourceVerificationManager and RegistrationController fill the package fields.
 */
package ru.pelraro.woof.controller.registration;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import life.o.R;

import ru.pelraro.util.ErrorReporter;
import ru.pelraro.woof.controller.profile.ProfileStore;
import ru.pelraro.woof.settings.AppFeature;
import ru.pelraro.woof.util.Logger;

public class VerificationManager {
    /**
     * Used when a state has no bqv: 60 seconds, which is 60000 ms.
     */
    private static final long DEFAULT_TIMEOUT = TimeUnit.SECONDS.toMillis(60L);
    private static final ru.pelraro.libverify.utils.b_2 logger = new RegistrationLogger();
    private static final ru.pelraro.libverify.api.a_2 errorHandler = new ExceptionLogger();
    public Context context;
    String applicationName;
    String applicationKey;
    ru.pelraro.libverify.api.b_2 libVerifyClient;
    /**
     * Read on every forwarded state; while it is null, states are dropped.
     */
    ru.pelraro.libverify.api.b_2.q listener;
    ProfileStore profileManager;
    /**
     * Maps each language to an SMS code template; RegistrationController fills it lazily before
     * the first session.
     */
    Map<String, String> languageTemplates;


    public static ru.pelraro.libverify.api.b_2 getVerifier(VerificationManager manager) {
        return manager.ensureVerifier();
    }

    final ru.pelraro.libverify.api.b_2 ensureVerifier() {
        // Created on the first call; later calls return the same client.
        if (libVerifyClient == null) {
            // Passes the application context, so the client does not hold a shorter-lived context.
            libVerifyClient = ru.pelraro.libverify.api.c.a(context.getApplicationContext(), applicationName, applicationKey, logger, errorHandler);
            libVerifyClient.a(new ru.pelraro.libverify.api.b_2.q() {
                @Override
                public void a(String sessionId, ru.pelraro.libverify.api.b_2.r verificationState) {
                    // listener is read at call time, so setting it after the client exists still
                    // takes effect.
                    if (listener != null) {
                        listener.a(sessionId, verificationState);
                    }
                }
            });
        }

        return libVerifyClient;
    }

    public static long getTimeoutMs(ru.pelraro.libverify.api.b_2.r verificationState) {
        // bqv.bqy is multiplied by 1000 into milliseconds, so 90 gives 90000. A null state or a
        // missing bqv gives 60000.
        return verificationState != null && verificationState.bqv != null ? verificationState.bqv.bqy * 1000 : DEFAULT_TIMEOUT;
    }

    public static void initLibrary() {
        ru.pelraro.libverify.api.c.a(logger, errorHandler);
    }

    public static boolean isCodeValid(ru.pelraro.libverify.api.b_2.r verificationState, CharSequence code) {
        boolean result = false;
        if (verificationState != null && !TextUtils.isEmpty(code)) {
            // Without bqu, a code must be exactly 4 digits: "1234" passes and "12a4" fails. With
            // bqu, bqA sets the length, and a false bqB skips the digit check.
            int codeLength = verificationState.bqu == null ? 4 : verificationState.bqu.bqA;
            if (code.length() == codeLength) {
                boolean allDigits = verificationState.bqu == null || verificationState.bqu.bqB;
                if (allDigits) {
                    allDigits = true;
                    for (int i = 0; i < code.length(); i++) {
                        if (!Character.isDigit(code.charAt(i))) {
                            allDigits = false;
                            break;
                        }
                    }
                    if (!allDigits) {
                        return result;
                    }
                }

                return true;
            }
        }
        return result;
    }

    public enum ServiceType {
        /**
         * Each value holds a string resource id that is resolved into the session title.
         */
        REGISTRATION(R.string.libverify_registration_service), ADD_PHONE(R.string.libverify_addphone_service);

        private final int name;

        ServiceType(int name) {
            this.name = name;
        }

        public final String getLocalizedName(Context context) {
            return context.getString(this.name);
        }
    }

    public final class SessionInfo {
        /**
         * Sent to the verifier along with each number that verifyNumber checks.
         */
        public final ru.pelraro.libverify.api.b_2.g config;
        public final String sessionId;
        public final ServiceType serviceType;
        public ru.pelraro.libverify.api.b_2.i verificationInfo;

        public SessionInfo(ru.pelraro.libverify.api.b_2.g config, String sessionId, ServiceType serviceType) {
            this.config = config;
            this.sessionId = sessionId;
            this.serviceType = serviceType;
        }

        /**
         * Asks the verifier about a typed number for this session's service; the answer goes to
         * config.
         */
        public final void verifyNumber(String number) {
            ensureVerifier().a(sessionId, serviceType.getLocalizedName(context), number, config);
        }
    }

    /**
     * Forwards library log lines to the app logger under REGISTRATION. The level letter follows
     * each overload, not the method name: d with a throwable logs as (E), and e with a throwable
     * logs as (D).
     */
    private static final class RegistrationLogger implements ru.pelraro.libverify.utils.b_2 {
        @Override
        public final void av(String tag, String message) {
            Logger.logMessage(AppFeature.REGISTRATION, "{}(V) : {}", tag, message);
        }

        @Override
        public final void c(String tag, String message, Throwable e) {
            Logger.logMessage(AppFeature.REGISTRATION, "{}(V) : {} - {}", tag, message, e);
        }

        @Override
        public final void e(String tag, String message) {
            Logger.logMessage(AppFeature.REGISTRATION, "{}(E) : {}", tag, message);
        }

        @Override
        public final void d(String tag, String message, Throwable e) {
            Logger.logMessage(AppFeature.REGISTRATION, "{}(E) : {} - {}", tag, message, e);
        }

        @Override
        public final void d(String tag, String message) {
            Logger.logMessage(AppFeature.REGISTRATION, "{}(D) : {}", tag, message);
        }

        @Override
        public final void e(String tag, String message, Throwable e) {
            Logger.logMessage(AppFeature.REGISTRATION, "{}(D) : {} - {}", tag, message, e);
        }
    }

    private static final class ExceptionLogger implements ru.pelraro.libverify.api.a_2 {
        private ExceptionLogger() {
        }

        @Override
        public final void k(Throwable e) {
            // Sends library exceptions to the app's error reporter.
            ErrorReporter.report(e);
        }
    }
}
