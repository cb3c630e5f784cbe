/*
 * Declares a sink for analytics events, with optional string key-value extras, and for exceptions
 * and crashes tied to a thread.
 */
package ru.pelraro.libverify.a;

import java.util.Map;

public interface EventReporter {

    void reportException(final Thread thread, final Throwable throwable);

    void reportEvent(final AnalyticsEvent event);

    void reportEvent(final AnalyticsEvent event, Map<String, String> additional);

    void reportCrash(final Thread thread, final Throwable throwable);
}
