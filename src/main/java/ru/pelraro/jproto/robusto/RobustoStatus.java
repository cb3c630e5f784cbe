/*
 * Code and reason of a reply; reason is package-private and reached through RobustoResponse.
 */
package ru.pelraro.jproto.robusto;

public class RobustoStatus {
    public int code;
    String reason;
}
