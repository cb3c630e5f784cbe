/*
 * Supplies adapter ids for recent-chat rows: each item's id is the id of the UiRecent it wraps,
 * and every row reports view type 0.
 */
package ru.pelraro.woof.screen.send;

import ru.pelraro.woof.adapter.ItemIdProvider;
import ru.pelraro.woof.chat.page.ChatItem;
import ru.pelraro.woof.controller.recents.UiRecent;

public final class RecentItemIdProvider implements ItemIdProvider {
    final SendPresenter outer;

    public RecentItemIdProvider(SendPresenter outer) {
        this.outer = outer;
    }

    @Override
    public final long getItemId(Object data) {
        return ((UiRecent) ((ChatItem) data).getData()).getId();
    }

    @Override
    public final int getItemViewType(Object data) {
        return 0;
    }
}
