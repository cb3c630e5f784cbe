/*
 * Logging interface with formatted debug output, errors with a cause, and an enabled check.
 */
package ru.pelraro.jproto.dispatch;

public interface Logger {
    public void debug(String format, Object ... args);
    public void error(String message, Throwable error);
    public boolean isEnabled();
}
