/*
 * Click binder for chat rows that hands the tapped row's Chat to the listener's onChatClick.
 */
package ru.pelraro.woof.screen.showcase;

import android.view.View;

import ru.pelraro.woof.adapter.ClickBinder;

public final class ChatClickBinder extends ClickBinder {
    final ShowcaseBlocks showcase;
    final ShowcaseBlocks.ShowcaseListener listener;

    public ChatClickBinder(ShowcaseBlocks showcase, ShowcaseBlocks.ShowcaseListener listener) {
        this.showcase = showcase;
        this.listener = listener;
    }

    @Override
    protected void onItemClick(View view) {
        //noinspection CastToConcreteClass
        LiveChatHomeItemView itemView = (LiveChatHomeItemView) view;
        listener.onChatClick(itemView.getCurrentItem());
    }
}
