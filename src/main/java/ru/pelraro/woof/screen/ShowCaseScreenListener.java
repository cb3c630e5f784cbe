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
    public void onHeaderClicked() {
    }

    @Override
    public void onChatClicked(Chat chat) {
        this.screen.host.openChat(chat);
    }

    @Override
    public void onContactClicked(UiRecent contact) {
        this.screen.host.openContact(contact);
    }

    @Override
    public void onChatJoin(Chat chat) {
        // Flag 1 opens the chat directly. Otherwise it joins, unless a join is already in
        // progress.
        if (chat.hasFlag(1)) {
            this.screen.host.openChat(chat);
        } else if (!chat.info.joining) {
            // The join subscription is added to the screen's subscriptions, so onDetach
            // unregisters it.
            this.screen.subscriptions.add(this.screen.filterLoader.join(chat, new ShowCaseJoinListener(this.screen, chat)));
        }
    }

    @Override
    public void onSnapClicked(SnapItem item) {
        if (item != null) {
            SnapViewerScreen snapViewerScreen = SnapViewerScreen_.build(this.screen.getContext());
            snapViewerScreen.bind(item.user.sn, SnapUser.Label.promo, !this.screen.snapChecker.isViewed(item));
            this.screen.host.showScreen(snapViewerScreen);
        }
    }
}
