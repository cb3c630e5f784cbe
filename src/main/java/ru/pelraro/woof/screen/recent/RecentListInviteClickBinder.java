/*
 * Turns a click on an invite row into a listener call chosen by the action bound to that row:
 * sharing calls onSharingClicked and invite calls onInviteClicked. The view must be a
 * RecentSharingInviteItemView, or the cast throws ClassCastException. A row with no bound action
 * (null) matches neither branch and is ignored.
 */
package ru.pelraro.woof.screen.recent;

import android.view.View;

import ru.pelraro.woof.adapter.ClickBinder;

public final class RecentListInviteClickBinder extends ClickBinder {
    final RecentListController owner;
    final RecentListController.RecentItemListener listener;

    public RecentListInviteClickBinder(RecentListController owner, RecentListController.RecentItemListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    protected final void onItemClick(View view) {
        SharingInviteList.InviteAction inviteItem = ((RecentSharingInviteItemView) view).getBoundItem();
        if (inviteItem == SharingInviteList.InviteAction.sharing) {
            listener.onSharingClicked();
        } else if (inviteItem == SharingInviteList.InviteAction.invite) {
            listener.onInviteClicked();
        }
    }
}
