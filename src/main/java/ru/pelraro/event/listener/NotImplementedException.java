/*
 * Unchecked exception with no message or state of its own.
 */
package ru.pelraro.event.listener;

public class NotImplementedException extends RuntimeException {
}
