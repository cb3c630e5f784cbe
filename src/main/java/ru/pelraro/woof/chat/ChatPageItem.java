/*
 * An item shown on a chat page, which reports whether it is a placeholder.
 */
package ru.pelraro.woof.chat;

public interface ChatPageItem {
    boolean isPlaceholder();
}
