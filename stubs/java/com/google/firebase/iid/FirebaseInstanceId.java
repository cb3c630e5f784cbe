package com.google.firebase.iid;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Stand-in for firebase-iid 17's FirebaseInstanceId: this instance's push token, made at random on
 * first use and kept until a refresh (there is no push service to register with here).
 */
public final class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = new BigInteger(160, new SecureRandom()).toString(36);
        }
        return token;
    }

    /** The token was refreshed: the next getToken makes a new one. */
    synchronized void refresh() {
        token = null;
    }
}
