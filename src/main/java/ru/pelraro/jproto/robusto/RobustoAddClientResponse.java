/*
 * Result of registering a client: the new client id, with the status code meaning too many
 * clients.
 */
package ru.pelraro.jproto.robusto;

public class RobustoAddClientResponse extends RobustoResponse {

    public static final int ERROR_TOO_MAY_CLIENTS = 40001;

    public long clientId;
}
