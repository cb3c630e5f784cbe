/*
 * Tracks each bound gallery page: for a message page it records whether it is the opening message,
 * swaps which page is active, and keeps the page's content view for the close animation; other
 * items change nothing.
 */
package ru.pelraro.woof.chat;

import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.pager.PageBoundListener;
import ru.pelraro.woof.pager.PageView;

final class ChatGalleryPageTracker implements PageBoundListener<ChatPageItem> {
    final ChatGalleryScreen screen;

    ChatGalleryPageTracker(final ChatGalleryScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void onPageBound(PageView<ChatPageItem> view, ChatPageItem entity) {
        ChatPageItem item = entity;
        if (item instanceof ChatMessage) {
            ChatMessage message = (ChatMessage) item;
            // This flag decides whether closing shrinks the content onto the thumbnail or fades
            // the whole screen.
            screen.isTargetPage = screen.initialMessage.equals(message);
            if (screen.currentPage != null) {
                screen.currentPage.setActive(false);
            }
            screen.currentPage = (MessagePageView) view;
            screen.currentPage.setActive(true);
            screen.contentView = screen.currentPage.getContentView();
        }
    }
}
