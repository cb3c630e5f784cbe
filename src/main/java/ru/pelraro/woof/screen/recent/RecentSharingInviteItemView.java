/*
 * A vertical row that shows one InviteAction's icon and title and remembers which action it shows,
 * for click handling. title and iconView are not set here. RecentSharingInviteItemView_ fills them
 * in after inflating, so accept called before that throws NullPointerException.
 */
package ru.pelraro.woof.screen.recent;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.pelraro.woof.adapter.ItemBinder;

public class RecentSharingInviteItemView extends LinearLayout implements ItemBinder {
    TextView title;

    ImageView iconView;

    public RecentSharingInviteItemView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
    }

    private SharingInviteList.InviteAction boundItem;

    @Override
    public final void accept(Object item) {
        SharingInviteList.InviteAction action = (SharingInviteList.InviteAction) item;
        boundItem = action;
        iconView.setImageResource(action.actionIconRes);
        title.setText(action.titleStringRes);
    }

    SharingInviteList.InviteAction getBoundItem() {
        return boundItem;
    }

}
