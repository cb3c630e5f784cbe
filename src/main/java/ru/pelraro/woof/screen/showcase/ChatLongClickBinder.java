/*
 * Long-click binder for chat rows built by LiveChatViewFactory. It holds the showcase and its
 * listener and reads the pressed row's current chat.
 */
package ru.pelraro.woof.screen.showcase;

import android.view.View;

import ru.pelraro.woof.adapter.LongClickBinder;

public final class ChatLongClickBinder extends LongClickBinder {
    final ShowcaseBlocks showcase;
    final ShowcaseBlocks.ShowcaseListener listener;

    public ChatLongClickBinder(ShowcaseBlocks showcase, ShowcaseBlocks.ShowcaseListener listener) {
        this.showcase = showcase;
        this.listener = listener;
    }

    @Override
    protected void onItemLongClick(View view) {
        //noinspection CastToConcreteClass
        LiveChatHomeItemView itemView = (LiveChatHomeItemView) view;
        itemView.getCurrentItem();
    }
}
