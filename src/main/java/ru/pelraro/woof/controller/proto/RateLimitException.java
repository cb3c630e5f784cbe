/*
 * Checked exception with no message or fields; only its type carries meaning.
 */
package ru.pelraro.woof.controller.proto;

public class RateLimitException extends Exception {
}
