/*
 * Gives every row of the member adapter the single view type 0 and uses each GroupMember's getId
 * as its item id.
 */
package ru.pelraro.woof.profile.groupchat;

import ru.pelraro.woof.adapter.ItemIdProvider;

final class MemberIdProvider implements ItemIdProvider {
    final MemberListScreenBase screen;

    MemberIdProvider(MemberListScreenBase screen) {
        this.screen = screen;
    }

    @Override
    public final int getItemViewType(Object item) {
        return 0;
    }

    @Override
    public final long getItemId(Object item) {
        // Items must be GroupMember; any other object throws ClassCastException.
        return ((GroupMember) item).getId();
    }
}
