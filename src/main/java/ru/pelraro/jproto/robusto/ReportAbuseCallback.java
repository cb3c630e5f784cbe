/*
 * Three no-argument hooks for a report-abuse request: success, error and completion.
 */
package ru.pelraro.jproto.robusto;

public interface ReportAbuseCallback {
    void onSuccess();

    void onError();

    void onComplete();
}
