/*
 * Uses each UiRecent's getId as its adapter item id. It reports view type 0 for every item, so all
 * recents are treated as a single view type.
 */
package ru.pelraro.woof.screen.recent;

import ru.pelraro.woof.adapter.ItemIdProvider;
import ru.pelraro.woof.controller.recents.UiRecent;

public final class RecentListItemIdProvider implements ItemIdProvider<UiRecent> {
    final RecentListController owner;

    public RecentListItemIdProvider(RecentListController owner) {
        this.owner = owner;
    }

    @Override
    public final long getItemId(UiRecent item) {
        return item.getId();
    }

    @Override
    public final int getItemViewType(UiRecent item) {
        return 0;
    }
}
