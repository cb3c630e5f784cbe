/*
 * Stands in as ChatPager's only page while its message list is empty.
 */
package ru.pelraro.woof.chat;

final class EmptyItem implements ChatPageItem {

    @Override
    public final boolean isPlaceholder() {
        return true;
    }
}
