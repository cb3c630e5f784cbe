/*
 * Routes showcase clicks to the screen's host: chats open as contacts, recents are removed, snaps
 * open in a story viewer, and adding a chat either opens it or starts a join.
 */
package ru.pelraro.woof.screen;

import ru.pelraro.jproto.wim.dto.SnapUser;
import ru.pelraro.woof.controller.recents.UiRecent;
import ru.pelraro.woof.chatjoin.Chat;
import ru.pelraro.woof.screen.showcase.ShowcaseBlocks;
import ru.pelraro.woof.screen.snap.SnapItem;
import ru.pelraro.woof.screen.snap.viewer.SnapViewerScreen;
import ru.pelraro.woof.screen.snap.viewer.SnapViewerScreen_;

final class ShowCaseScreenListener implements ShowcaseBlocks.ShowcaseListener {
    final ShowCaseScreen screen;

    ShowCaseScreenListener(ShowCaseScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onStubClick() {
    }

    @Override
    public void onChatClick(Chat chat) {
        this.screen.host.addContact(chat);
    }

    @Override
    public void onRecentClick(UiRecent contact) {
        this.screen.host.removeContact(contact);
    }

    @Override
    public void onChatAddClick(Chat chat) {
        // A chat with flag 1 opens directly; one with a request already pending is left alone;
        // otherwise a join starts, with its subscription kept in the screen's subscriptions.
        if (chat.hasFlag(1)) {
            this.screen.host.addContact(chat);
        } else if (!chat.chatInfo.youArePending) {
            this.screen.subscriptions.add(this.screen.filterLoader.joinChat(chat, new ShowCaseJoinListener(this.screen, chat)));
        }
    }

    @Override
    public void onSnapClick(SnapItem item) {
        if (item != null) {
            SnapViewerScreen snapViewerScreen = SnapViewerScreen_.build(this.screen.getContext());
            // Opens the item's story with the promo label; the last argument is true while the
            // snap has not been viewed.
            snapViewerScreen.setStoryParams(item.snapStory.sn, SnapUser.Label.promo, !this.screen.snapChecker.isSnapViewed(item));
            this.screen.host.addLifecycleContainer(snapViewerScreen);
        }
    }
}
