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
        if (this.screen.showcaseBlocks.snapBlock.snaps.getItemCount() != 0) {
            // The snap block takes two full-width rows.
            if (position == 0 || position < 2) {
                return spanSize;
            }
            position -= 2;
        }
        if (this.screen.showcaseBlocks.hasChats()) {
            if (position == 0) {
                return spanSize;
            }
            ShowcaseBlocks blocks = this.screen.showcaseBlocks;
            int chatItems;
            if (blocks.hasChats()) {
                // The +1 counts the block header at position 0. For example, 4 chats give
                // positions 0 to 4, and the header is full width.
                chatItems = blocks.chats.getItemCount() + 1;
            } else {
                chatItems = 0;
            }
            if (position < chatItems) {
                return 2;
            }
            position -= chatItems;
        }
        if (this.screen.showcaseBlocks.hasUsers() && position != 0) {
            ShowcaseBlocks blocks = this.screen.showcaseBlocks;
            // Position 0 here is the users header, so it stays full width.
            if (position < (blocks.hasUsers() ? blocks.users.getItemCount() + 1 : 0)) {
                spanSize = 3;
            }
        }
        return spanSize;
    }
}
