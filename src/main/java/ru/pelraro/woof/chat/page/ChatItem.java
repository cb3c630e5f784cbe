/*
 * Wraps a data value together with its checked state and an index.
 */
package ru.pelraro.woof.chat.page;

public interface ChatItem<T> {
    T getData();
    boolean isChecked();
    int getIndex();
}
