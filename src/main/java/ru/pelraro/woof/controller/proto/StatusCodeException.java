/*
 * Checked exception carrying only an integer status code, without a message.
 */
package ru.pelraro.woof.controller.proto;

public class StatusCodeException extends Exception {
    public final int code;

    public StatusCodeException(int code) {
        this.code = code;
    }
}
