package ru.pelraro.libverify.api;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Map;

/**
 * Stand-in for the phone-verification SDK's entry point (the maker's own SDK, served by no
 * registry; names as the app calls them): its logger and error handler, the one verifier, and the
 * push hooks.
 */
public final class c {
    static ru.pelraro.libverify.utils.b_2 logger;
    static a_2 errorHandler;
    static volatile String pushToken = FirebaseInstanceId.getInstance().getToken();
    private static Verifier verifier;

    private c() {
    }

    /** Sets the logger and the error handler; null leaves the one set before. */
    public static synchronized void a(ru.pelraro.libverify.utils.b_2 logger, a_2 errorHandler) {
        if (logger != null) {
            c.logger = logger;
        }
        if (errorHandler != null) {
            c.errorHandler = errorHandler;
        }
    }

    /** The verifier of this app, made on first use. */
    public static synchronized b_2 a(Context context, String appName, String appKey,
                                     ru.pelraro.libverify.utils.b_2 logger, a_2 errorHandler) {
        a(logger, errorHandler);
        if (verifier == null) {
            verifier = new Verifier(context.getApplicationContext(), appName, appKey);
        }
        return verifier;
    }

    /**
     * A push: one that carries "libverify_session" and "libverify_code" hands the code to that
     * session, as if the SDK had read it from the SMS.
     */
    public static void a(Context context, String from, Map<String, String> data) {
        Verifier current;
        synchronized (c.class) {
            current = verifier;
        }
        if (current != null && data != null && data.get("libverify_session") != null) {
            current.codeReceived(data.get("libverify_session"), data.get("libverify_code"));
        }
    }

    public static void b(Context context, String from, Map<String, String> data) {
        a(context, from, data);
    }

    /** The push token changed: the next verification tells the server the new one. */
    public static void aM(Context context) {
        pushToken = FirebaseInstanceId.getInstance().getToken();
    }
}
