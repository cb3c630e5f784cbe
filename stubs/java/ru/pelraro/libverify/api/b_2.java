package ru.pelraro.libverify.api;

import java.util.Map;

/**
 * Stand-in for the phone-verification SDK's verifier API (the maker's own SDK, served by no
 * registry), with the obfuscated names the app calls. A session verifies one phone number: a code
 * goes to the number by SMS, the user enters it, and the final state carries the phone (d) and a
 * token (e) that the messenger's registration login accepts.
 */
public interface b_2 {

    /** Result of a request, and the error of a state. */
    enum c {
        OK, INCORRECT_PHONE_NUMBER, UNSUPPORTED_NUMBER, INCORRECT_SMS_CODE, RATELIMIT, NETWORK_ERROR, NO_NETWORK,
        GENERAL_ERROR
    }

    /** Where a session is. */
    enum s {
        INITIAL, VERIFYING_PHONE_NUMBER, WAITING_FOR_SMS_CODE, VERIFYING_SMS_CODE, SUSPENDED, SUCCEEDED, FINAL, FAILED
    }

    /** Gets the result of a call request. */
    interface d {
        void a(c result);
    }

    /** Gets each new state of a session. */
    interface q {
        void a(String sessionId, r state);
    }

    /** Gets the result of a phone number check. */
    interface g {
        void a(String number, h result);
    }

    /** Type only: the app keeps one per phone check session and reads nothing from it. */
    interface i {
    }

    /** A session's state: bqr where it is, bqt its error, d the phone, e the token, bqu the code, bqv the timeout. */
    final class r {
        public final s bqr;
        public final c bqt;
        public final String d;
        public final String e;
        public final u bqu;
        public final v bqv;

        r(s bqr, c bqt, String d, String e, u bqu, v bqv) {
            this.bqr = bqr;
            this.bqt = bqt;
            this.d = d;
            this.e = e;
            this.bqu = bqu;
            this.bqv = bqv;
        }
    }

    /** The code the session waits for: bqA its length, bqB whether it is digits only, bqC the code if the SDK got it itself. */
    final class u {
        public final int bqA;
        public final boolean bqB;
        public final String bqC;

        u(int bqA, boolean bqB, String bqC) {
            this.bqA = bqA;
            this.bqB = bqB;
            this.bqC = bqC;
        }
    }

    /** How long, in seconds, to wait for the code before offering another one. */
    final class v {
        public final long bqy;

        v(long bqy) {
            this.bqy = bqy;
        }
    }

    /** Result of a phone number check. */
    final class h {
        private final c status;
        private final boolean valid;
        private final boolean verifiable;
        private final a_2 details;

        h(c status, boolean valid, boolean verifiable, a_2 details) {
            this.status = status;
            this.valid = valid;
            this.verifiable = verifiable;
            this.details = details;
        }

        public c De() {
            return status;
        }

        public boolean isValid() {
            return valid;
        }

        /** Whether a code can be sent to the number. */
        public boolean Dg() {
            return verifiable;
        }

        /** Text to show about the number; this stand-in has none. */
        public String[] Dh() {
            return new String[0];
        }

        public a_2 Di() {
            return details;
        }

        /** Whether a later, more exact result follows; the local check is final. */
        public boolean Dj() {
            return false;
        }

        /** The number's country: Dn the number in full, Do its calling prefix, Dl whether it is barred, Dk whether to tell the user so. */
        public static final class a_2 {
            private final String number;
            private final String prefix;

            a_2(String number, String prefix) {
                this.number = number;
                this.prefix = prefix;
            }

            public boolean Dk() {
                return false;
            }

            public boolean Dl() {
                return false;
            }

            public String Dn() {
                return number;
            }

            public String Do() {
                return prefix;
            }
        }
    }

    /** Starts verifying phone; returns the new session's id. */
    String b(String title, String phone, Map<String, String> templates);

    /** Gets the states of every session. */
    void a(q listener);

    /** Gets the states of one session, starting with its current one. */
    void a(String sessionId, q listener);

    /** Checks a code the user entered. */
    void ap(String sessionId, String code);

    /** Sends a new code. */
    void fa(String sessionId);

    /** Asks for a call that tells the code. */
    void a(String sessionId, d callback);

    /** Cancels the call asked for. */
    void eZ(String sessionId);

    /** Ends a session that was not finished. */
    void eX(String sessionId);

    /** Ends a session that succeeded. */
    void eY(String sessionId);

    /** Forgets every session. */
    void reset();

    /** Checks a phone number of the given region for the given service. */
    void a(String region, String service, String phone, g listener);
}
