/*
 * A two-item list model holding the invite and sharing actions, each with the icon and title
 * resources the row view shows. The constructor inserts invite at 0 and then sharing at 1, so
 * invite comes first. ID_PROVIDER uses the enum ordinal as the item id (invite 0, sharing 1) with
 * a single view type, so reordering the constants changes the ids.
 */
package ru.pelraro.woof.screen.recent;

import life.o.R;

import ru.pelraro.woof.adapter.BaseListScreen;
import ru.pelraro.woof.adapter.ItemIdProvider;

public class SharingInviteList extends BaseListScreen<SharingInviteList.InviteAction> {

    /**
     * The two resource fields are read by RecentSharingInviteItemView.accept to set the row's icon
     * and text.
     */
    enum InviteAction {
        invite(R.drawable.ic_emj_invite, R.string.search_invite),

        sharing(R.drawable.ic_emj_share, R.string.share);


        final int actionIconRes;
        final int titleStringRes;

        InviteAction(int actionIconRes, int titleStringRes) {
            this.actionIconRes = actionIconRes;
            this.titleStringRes = titleStringRes;
        }
    }

    SharingInviteList() {
        insertItem(0, InviteAction.invite);
        insertItem(1, InviteAction.sharing);
    }

    public static final ItemIdProvider<InviteAction> ID_PROVIDER = new ItemIdProvider<InviteAction>() {
        @Override
        public long getItemId(InviteAction inviteAction) {
            return inviteAction.ordinal();
        }

        @Override
        public int getItemViewType(InviteAction inviteAction) {
            return 0;
        }
    };

}
