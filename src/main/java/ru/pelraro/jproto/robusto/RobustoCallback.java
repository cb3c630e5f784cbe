/*
 * Receives a parsed response through onResult and the end of a call, cancelled or not, through
 * onFinished.
 */
package ru.pelraro.jproto.robusto;

public interface RobustoCallback<T> {

    void onFinished(boolean cancelled);

    void onResult(T response);
}
