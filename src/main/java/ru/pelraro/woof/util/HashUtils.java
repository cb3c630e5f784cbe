/*
 * Returns the hex SHA-256 of all arguments fed in order as one input, so hash("ab", "c") equals
 * hash("a", "bc"). Bytes are encoded with the platform default charset.
 */
package ru.pelraro.woof.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtils {
    private static final ThreadLocal<MessageDigest> digestHolder = new ThreadLocal<MessageDigest>() {
        @Override
        protected MessageDigest initialValue() {
            try {
                return MessageDigest.getInstance("SHA-256");
            } catch (NoSuchAlgorithmException e) {
                // Every Java platform must provide SHA-256, so this branch is not reached.
                throw new AssertionError();
            }
        }
    };

    public static String hash(String... content) {
        MessageDigest digest = digestHolder.get();
        digest.reset();
        for (String string : content) {
            digest.update(string.getBytes());
        }
        return ViewUtils.bytesToHex(digest.digest());
    }
}
