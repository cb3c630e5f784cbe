/*
 * Long-click binder for recent rows built by FollowChatViewFactory. It keeps the showcase and its
 * listener and reads the pressed row's current UiRecent.
 */
package ru.pelraro.woof.screen.showcase;

import android.view.View;

import ru.pelraro.woof.adapter.LongClickBinder;

public final class RecentLongClickBinder extends LongClickBinder {
    final ShowcaseBlocks showcase;
    final ShowcaseBlocks.ShowcaseListener listener;

    public RecentLongClickBinder(ShowcaseBlocks showcase, ShowcaseBlocks.ShowcaseListener listener) {
        this.showcase = showcase;
        this.listener = listener;
    }

    @Override
    protected void onItemLongClick(View view) {
        //noinspection CastToConcreteClass
        FollowChatItemView itemView = (FollowChatItemView) view;
        itemView.getCurrentItem();
    }
}
