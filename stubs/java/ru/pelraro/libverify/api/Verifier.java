package ru.pelraro.libverify.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Stand-in for the phone-verification SDK's verifier: each session's code is sent and checked by
 * the stand-in server (POST /libverify/verify, attempt, resend and callin, on the host that the
 * System property "o.hostOverride" names, as for every host of the app). Sessions outlive the
 * process in the SDK's preferences; requests run and states are reported on the SDK's own thread.
 */
final class Verifier implements b_2 {
    private static final String TAG = "Verifier";
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final List<q> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, q> sessionListeners = new ConcurrentHashMap<>();
    private final Map<String, Future<?>> calls = new ConcurrentHashMap<>();
    private final SharedPreferences sessions;
    private final String appName;
    private final String appKey;

    Verifier(Context context, String appName, String appKey) {
        this.sessions = context.getSharedPreferences("libverify_sessions", Context.MODE_PRIVATE);
        this.appName = appName;
        this.appKey = appKey;
    }

    @Override
    public String b(String title, final String phone, Map<String, String> templates) {
        final String sessionId = UUID.randomUUID().toString();
        String template = templates.get(Locale.getDefault().getLanguage());
        if (template == null) {
            template = templates.containsKey("en") ? templates.get("en") : "";
        }
        final String text = template;
        save(sessionId, new r(s.VERIFYING_PHONE_NUMBER, c.OK, phone, null, null, null));
        run(sessionId, new Request() {
            @Override
            public void run(String phone, r state) throws IOException, JSONException {
                report(sessionId, state);
                codeSent(sessionId, phone, null, post("verify", "session_id", sessionId, "phone", phone, "service",
                        appName, "application_key", appKey, "template", text, "push_token", ru.pelraro.libverify.api.c.pushToken));
            }
        });
        return sessionId;
    }

    @Override
    public void a(q listener) {
        listeners.add(listener);
    }

    @Override
    public void a(final String sessionId, final q listener) {
        sessionListeners.put(sessionId, listener);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                r state = state(sessionId);
                listener.a(sessionId, state != null ? state : new r(s.FAILED, c.GENERAL_ERROR, null, null, null, null));
            }
        });
    }

    @Override
    public void ap(final String sessionId, final String code) {
        run(sessionId, new Request() {
            @Override
            public void run(String phone, r state) throws IOException, JSONException {
                check(sessionId, phone, state, state.bqu, code);
            }
        });
    }

    /** Reports the code under check (with the code itself when the SDK got it, which the final state keeps), then the check's outcome. */
    private void check(String sessionId, String phone, r state, u verifying, String code) throws IOException, JSONException {
        report(sessionId, new r(s.VERIFYING_SMS_CODE, c.OK, phone, null, verifying, state.bqv));
        JSONObject answer = post("attempt", "session_id", sessionId, "code", code);
        c result = status(answer);
        if (result == c.OK) {
            report(sessionId, new r(s.FINAL, c.OK, phone, answer.getString("token"), verifying, state.bqv));
        } else {
            report(sessionId, new r(s.WAITING_FOR_SMS_CODE, result, phone, null, state.bqu, state.bqv));
        }
    }

    @Override
    public void fa(final String sessionId) {
        run(sessionId, new Request() {
            @Override
            public void run(String phone, r state) throws IOException, JSONException {
                codeSent(sessionId, phone, state, post("resend", "session_id", sessionId));
            }
        });
    }

    @Override
    public void a(final String sessionId, final d callback) {
        calls.put(sessionId, worker.submit(new Runnable() {
            @Override
            public void run() {
                c result;
                try {
                    result = status(post("callin", "session_id", sessionId));
                } catch (IOException | JSONException e) {
                    log("call request failed", e);
                    result = c.NETWORK_ERROR;
                }
                calls.remove(sessionId);
                callback.a(result);
            }
        }));
    }

    @Override
    public void eZ(String sessionId) {
        Future<?> call = calls.remove(sessionId);
        if (call != null) {
            call.cancel(false);
        }
    }

    @Override
    public void eX(String sessionId) {
        eZ(sessionId);
        sessionListeners.remove(sessionId);
        sessions.edit().remove(sessionId).apply();
    }

    @Override
    public void eY(String sessionId) {
        eX(sessionId);
    }

    @Override
    public void reset() {
        for (String sessionId : sessions.getAll().keySet()) {
            eX(sessionId);
        }
    }

    @Override
    public void a(final String region, String service, final String phone, final g listener) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                PhoneNumberUtil util = PhoneNumberUtil.getInstance();
                c status = c.INCORRECT_PHONE_NUMBER;
                boolean valid = false;
                boolean verifiable = false;
                h.a_2 details = null;
                try {
                    Phonenumber.PhoneNumber number = util.parse(phone, region);
                    valid = util.isValidNumber(number);
                    PhoneNumberUtil.PhoneNumberType type = util.getNumberType(number);
                    verifiable = valid && (type == PhoneNumberUtil.PhoneNumberType.MOBILE
                            || type == PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE);
                    if (valid) {
                        status = verifiable ? c.OK : c.UNSUPPORTED_NUMBER;
                        details = new h.a_2(util.format(number, PhoneNumberUtil.PhoneNumberFormat.E164),
                                "+" + number.getCountryCode());
                    }
                } catch (NumberParseException e) {
                    log("not a phone number: " + phone, e);
                }
                listener.a(phone, new h(status, valid, verifiable, details));
            }
        });
    }

    /** A code that reached the app another way than the SMS, for a session that waits for one: it is checked at once. */
    void codeReceived(final String sessionId, final String code) {
        run(sessionId, new Request() {
            @Override
            public void run(String phone, r state) throws IOException, JSONException {
                if (state.bqr == s.WAITING_FOR_SMS_CODE && state.bqu != null) {
                    check(sessionId, phone, state, new u(state.bqu.bqA, state.bqu.bqB, code), code);
                }
            }
        });
    }

    private interface Request {
        void run(String phone, r state) throws IOException, JSONException;
    }

    /** Runs a request of a known session on the SDK's thread; a failed one leaves the session where it was, with the error. */
    private void run(final String sessionId, final Request request) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                r state = state(sessionId);
                if (state == null) {
                    return;
                }
                try {
                    request.run(state.d, state);
                } catch (IOException | JSONException e) {
                    log("request failed", e);
                    s where = state.bqr == s.VERIFYING_PHONE_NUMBER ? s.FAILED : s.WAITING_FOR_SMS_CODE;
                    report(sessionId, new r(where, c.NETWORK_ERROR, state.d, null, state.bqu, state.bqv));
                } catch (RuntimeException e) {
                    a_2 errorHandler = ru.pelraro.libverify.api.c.errorHandler;
                    if (errorHandler != null) {
                        errorHandler.k(e);
                    }
                }
            }
        });
    }

    private void codeSent(String sessionId, String phone, r before, JSONObject answer) throws JSONException {
        c result = status(answer);
        if (result == c.OK) {
            report(sessionId, new r(s.WAITING_FOR_SMS_CODE, c.OK, phone, null,
                    new u(answer.getInt("code_length"), answer.getBoolean("digits_only"), null), new v(answer.getLong("timeout"))));
        } else if (before == null) {
            report(sessionId, new r(s.FAILED, result, phone, null, null, null));
        } else {
            report(sessionId, new r(before.bqr, result, phone, null, before.bqu, before.bqv));
        }
    }

    private static c status(JSONObject answer) {
        try {
            return c.valueOf(answer.optString("status"));
        } catch (IllegalArgumentException e) {
            return c.GENERAL_ERROR;
        }
    }

    private JSONObject post(String method, String... params) throws IOException, JSONException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(params[i]).append('=')
                    .append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
        }
        String host = System.getProperty("o.hostOverride", "https://libverify.example");
        HttpURLConnection connection = (HttpURLConnection) new URL(host + "/libverify/" + method).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(method + ": HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }

    /** Keeps the session's new state and tells its listener and every general one. */
    private void report(String sessionId, r state) {
        save(sessionId, state);
        q listener = sessionListeners.get(sessionId);
        if (listener != null) {
            listener.a(sessionId, state);
        }
        for (q general : listeners) {
            general.a(sessionId, state);
        }
    }

    private void save(String sessionId, r state) {
        try {
            JSONObject saved = new JSONObject().put("phone", state.d).put("state", state.bqr.name())
                    .put("result", state.bqt.name()).putOpt("token", state.e);
            if (state.bqu != null) {
                saved.put("length", state.bqu.bqA).put("digits", state.bqu.bqB).putOpt("code", state.bqu.bqC);
            }
            if (state.bqv != null) {
                saved.put("timeout", state.bqv.bqy);
            }
            sessions.edit().putString(sessionId, saved.toString()).apply();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private r state(String sessionId) {
        String saved = sessions.getString(sessionId, null);
        if (saved == null) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(saved);
            u code = o.has("length") ? new u(o.getInt("length"), o.getBoolean("digits"), o.optString("code", null)) : null;
            v timeout = o.has("timeout") ? new v(o.getLong("timeout")) : null;
            return new r(s.valueOf(o.getString("state")), c.valueOf(o.getString("result")), o.getString("phone"),
                    o.optString("token", null), code, timeout);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void log(String message, Throwable e) {
        ru.pelraro.libverify.utils.b_2 logger = ru.pelraro.libverify.api.c.logger;
        if (logger != null) {
            logger.d(TAG, message, e);
        }
    }
}
