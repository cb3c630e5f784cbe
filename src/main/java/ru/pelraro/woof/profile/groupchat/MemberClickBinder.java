/*
 * Handles taps on member rows: the tapped row is cast to MemberItemView and the member bound to it
 * goes to the screen's MemberClickListener.
 */
package ru.pelraro.woof.profile.groupchat;

import android.view.View;

import ru.pelraro.woof.adapter.ClickBinder;

final class MemberClickBinder extends ClickBinder {
    final MemberListScreenBase screen;
    final MemberListScreenBase.MemberClickListener clickListener;

    MemberClickBinder(MemberListScreenBase screen, MemberListScreenBase.MemberClickListener clickListener) {
        this.screen = screen;
        this.clickListener = clickListener;
    }

    @Override
    protected final void onItemClick(View itemView) {
        // Assumes every tapped row is a MemberItemView; any other view type would throw
        // ClassCastException here.
        MemberItemView memberItem = (MemberItemView) itemView;
        clickListener.onMemberClick(memberItem.member);
    }
}
