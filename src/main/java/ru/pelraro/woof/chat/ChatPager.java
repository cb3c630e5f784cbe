/*
 * Pages through a list of chat messages by index for a PageDataSource. currentIndex marks the page
 * shown, the next, previous and current accessors read around it, and advance and retreat move it.
 * An empty list still has one page, the placeholder at index 0, so hasCurrent is always true.
 */
package ru.pelraro.woof.chat;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.pager.PageDataSource;

abstract class ChatPager extends PageDataSource {
    private final ChatPageItem emptyItem = new EmptyItem();
    /**
     * Only read in this class; filling it is left to subclasses or other code in the package.
     */
    final List<ChatMessage> messages = new ArrayList<>();
    int currentIndex = 0;

    @Override
    public Object nextItem() {
        return getNextItem();
    }

    @Override
    public Object previousItem() {
        return getPreviousItem();
    }

    @Override
    public Object currentItem() {
        return getCurrentItem();
    }

    @Override
    public boolean hasPrevious() {
        return !messages.isEmpty() && currentIndex > 0;
    }

    @Override
    public boolean hasNext() {
        // With three messages and currentIndex 2, 3 < 3 is false, so there is no next page; an
        // empty list gives 1 < 0, which is also false.
        return currentIndex + 1 < messages.size();
    }

    @Override
    public boolean hasCurrent() { return true; }

    @Override
    public void retreat() {
        // The index moves before checkIndex runs, so when the check throws, the out-of-range value
        // stays in currentIndex.
        currentIndex--;
        checkIndex(currentIndex);
    }

    @Override
    public void advance() {
        currentIndex++;
        checkIndex(currentIndex);
    }

    public ChatPageItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public ChatPageItem getPreviousItem() {
        return getItem(currentIndex - 1);
    }

    public ChatPageItem getNextItem() {
        return getItem(currentIndex + 1);
    }

    private ChatPageItem getItem(int index) {
        checkIndex(index);

        return (index == 0 && messages.isEmpty()) ? emptyItem : messages.get(index);
    }

    @SuppressLint("DefaultLocale")
    private void checkIndex(int index) {
        if (messages.isEmpty()) {
            if (index != 0) {
                throw new IllegalStateException(String.format("Index '%d' is out of progress range", index));
            }
        }
        else if (index < 0 || index >= messages.size()) {
            throw new IllegalStateException(String.format("Index '%d' is out of range [0..%d]", index, messages.size() - 1));
        }
    }
}
