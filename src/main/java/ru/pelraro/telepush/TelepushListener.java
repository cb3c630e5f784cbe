/*
 * Receives the fetcher's outcomes: events as raw JSON with the uin, or the end of the loop after a
 * failure.
 */
package ru.pelraro.telepush;

public interface TelepushListener {

    void onFailure();

    void onEvent(String payload, String uin);
}
