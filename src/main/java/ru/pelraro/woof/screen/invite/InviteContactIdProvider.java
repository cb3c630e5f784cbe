/*
 * Gives every invite row view type 0 and a stable id taken from its contact.
 */
package ru.pelraro.woof.screen.invite;

import ru.pelraro.woof.adapter.ItemIdProvider;
import ru.pelraro.woof.chat.page.ChatItem;
import ru.pelraro.woof.screen.invite.InviteContactsList.Contact2;

public final class InviteContactIdProvider implements ItemIdProvider {
    final InviteScreenParts parts;

    public InviteContactIdProvider(InviteScreenParts parts) {
        this.parts = parts;
    }

    @Override
    public final int getItemViewType(Object item) {
        // All rows share one layout, matching the single factory registered under key 0 in
        // InviteScreenParts.init.
        return 0;
    }

    @Override
    public final long getItemId(Object item) {
        // The id comes from Contact2's process-wide counter, so it is unique per Contact2 object,
        // and contacts rebuilt on a reload get new ids.
        return ((ChatItem<Contact2>) item).getData().id;
    }
}
