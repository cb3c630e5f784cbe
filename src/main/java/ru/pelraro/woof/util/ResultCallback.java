/*
 * A single-method callback that receives one result value of type T.
 */
package ru.pelraro.woof.util;

public interface ResultCallback<T> {
    void accept(T data);
}
