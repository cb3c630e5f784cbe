/*
 * Click binder for recent rows that hands the tapped row's UiRecent to the listener's
 * onRecentClick.
 */
package ru.pelraro.woof.screen.showcase;

import android.view.View;

import ru.pelraro.woof.adapter.ClickBinder;

public final class RecentClickBinder extends ClickBinder {
    final ShowcaseBlocks showcase;
    final ShowcaseBlocks.ShowcaseListener listener;


    public RecentClickBinder(ShowcaseBlocks showcase, ShowcaseBlocks.ShowcaseListener listener) {
        this.showcase = showcase;
        this.listener = listener;
    }

    @Override
    protected void onItemClick(View view) {
        //noinspection CastToConcreteClass
        FollowChatItemView itemView = (FollowChatItemView) view;
        listener.onRecentClick(itemView.getCurrentItem());
    }
}
