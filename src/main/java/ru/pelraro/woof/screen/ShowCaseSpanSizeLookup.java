package ru.pelraro.woof.screen;

import android.support.v7.widget.GridLayoutManager;

import ru.pelraro.woof.screen.showcase.ShowcaseBlocks;

final class ShowCaseSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    final ShowCaseScreen screen;

    ShowCaseSpanSizeLookup(ShowCaseScreen screen) {
        this.screen = screen;
    }

    @Override
    public final int getSpanSize(int position) {
        // The grid is 6 spans wide. Chat items take 2 (three per row), user items take 3 (two per
        // row), and headers take all 6.
        int spanSize = 6;
        ShowcaseBlocks blocks = this.screen.showcaseBlocks;
        if (blocks.snapController.promoSection.getItemCount() != 0) {
            // The snap block takes two full-width rows.
            if (position == 0 || position < 2) {
                return spanSize;
            }
            position -= 2;
        }
        // Users before chats, unlike the first commit: ShowCaseScreen_.onViewChanged attaches
        // subscriptionsList (recentsAdapter) before recommendedList (chatsAdapter).
        if (blocks.hasRecents()) {
            // Position 0 here is the subscriptions header, so it stays full width.
            if (position == 0) {
                return spanSize;
            }
            int userItems = blocks.recentsAdapter.getItemCount() + 1;
            if (position < userItems) {
                return 3;
            }
            position -= userItems;
        }
        if (blocks.hasChats() && position != 0) {
            // The +1 counts the block header at position 0. For example, 4 chats give positions
            // 0 to 4, and the header is full width.
            if (position < blocks.chatsAdapter.getItemCount() + 1) {
                spanSize = 2;
            }
        }
        return spanSize;
    }
}
