/*
 * Pairs an adapter builder with an id provider for UiRecent items, so one recycler can list
 * recents under stable ids.
 */
package ru.pelraro.woof.profile.contactlist;

import ru.pelraro.woof.adapter.AdapterBuilder;
import ru.pelraro.woof.adapter.ItemIdProvider;
import ru.pelraro.woof.controller.recents.UiRecent;

final class ContactListAdapters {

    final AdapterBuilder adapterHolder = new AdapterBuilder();

    final ItemIdProvider<UiRecent> contactIdProvider = new ItemIdProvider<UiRecent>() {

        @Override
        public int getItemViewType(UiRecent item) {
            // One view type, 0, for all recents; the screen's factory is registered under this
            // key.
            return 0;
        }

        @Override
        public long getItemId(UiRecent item) {
            return item.getId();
        }
    };
}
