/*
 * Holds a client's token and numeric client id in public final fields, with a check that both are
 * set.
 */
package ru.pelraro.jproto.robusto.credentials;

public class RobustoCredentials {
    public final String token;
    public final long clientId;

    public RobustoCredentials(
            final String token,
            final long clientId) {
        this.token = token;
        this.clientId = clientId;
    }

    /**
     * True only when clientId is non-zero and token is non-null; the token's content is not
     * checked.
     */
    public final boolean isFull() {
        return clientId != 0 && token != null;
    }
}
