/*
 * Connects recent-item views to the controller's long-press detection and hands each long-pressed
 * view to a RecentItemClickListener.
 */
package ru.pelraro.woof.screen.recent;

import android.content.Context;

import ru.pelraro.woof.controller.recents.RecentItemView;

public final class RecentListItemLongPressBinder extends RecentListController.LongPressBinder<RecentItemView> {
    final RecentListController owner;
    final RecentListController.RecentItemClickListener listener;

    public RecentListItemLongPressBinder(RecentListController owner, Context context, RecentListController.RecentItemClickListener listener) {
        // LongPressBinder is an inner class of RecentListController, so this qualified super call
        // supplies its enclosing instance before the fields are set.
        owner.super(context);
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    protected final void onItemLongPress(RecentItemView view) {
        listener.onItemClick(view);
    }
}
