/*
 * Result of the token exchange: the new auth token and a timestamp, plus the error codes this call
 * can report.
 */
package ru.pelraro.jproto.robusto;

public class RobustoGenTokenResponse extends RobustoResponse {

    public static final int ERROR_BAD_AKES = 40001;
    public static final int ERROR_ICQ_AUTH_EXPIRED = 40002;
    public static final int ERROR_BAD_SIGSHA = 40003;
    public static final int ERROR_BAD_TIMESTAMP = 40004;

    public String authToken;
    public long ts;
}
