/*
 * Item id provider for recents. Each id comes from UiRecent.getId, and every item reports view
 * type 0, so all recents share one view type.
 */
package ru.pelraro.woof.screen.showcase;

import ru.pelraro.woof.adapter.ItemIdProvider;
import ru.pelraro.woof.controller.recents.UiRecent;

public final class RecentItemIdProvider implements ItemIdProvider {
    final ShowcaseBlocks showcase;

    public RecentItemIdProvider(ShowcaseBlocks showcase) {
        this.showcase = showcase;
    }

    @Override
    public long getItemId(Object item) {
        //noinspection CastToConcreteClass
        return ((UiRecent) item).getId();
    }

    @Override
    public int getItemViewType(Object item) {
        return 0;
    }
}
