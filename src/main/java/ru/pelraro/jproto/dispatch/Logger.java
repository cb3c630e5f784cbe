package ru.pelraro.jproto.dispatch;

/**
 * Logging sink; isEnabled lets callers skip building messages.
 */
public interface Logger {
    public void logFormatted(String format, Object ... args);
    public void logError(String message, Throwable error);
    public boolean isEnabled();
}
