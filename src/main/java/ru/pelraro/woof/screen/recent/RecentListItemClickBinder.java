/*
 * Forwards a click on a recent-item view to onRecentClicked, passing the UiRecent that view's
 * getBoundRecent returns at click time. The clicked view must be a RecentItemView, or the cast
 * throws ClassCastException.
 */
package ru.pelraro.woof.screen.recent;

import android.view.View;

import ru.pelraro.woof.adapter.ClickBinder;
import ru.pelraro.woof.controller.recents.RecentItemView;

public final class RecentListItemClickBinder extends ClickBinder {
    final RecentListController owner;
    final RecentListController.RecentItemListener listener;

    public RecentListItemClickBinder(RecentListController owner, RecentListController.RecentItemListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    protected final void onItemClick(View view) {
        RecentItemView recentView = (RecentItemView) view;
        listener.onRecentClicked(recentView.getBoundRecent());
    }
}
