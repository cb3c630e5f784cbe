/*
 * Routes the outcome of a join to the screen it was made for: joining opens the chat, and pending
 * re-enables the button and refreshes its look. An error leaves the screen, and already-member
 * re-enables the button.
 */
package ru.pelraro.woof.screen;

import ru.pelraro.woof.chat.TelechatScreen;
import ru.pelraro.woof.chat.TelechatScreen_;
import ru.pelraro.woof.chatjoin.LiveChatJoinController;

final class LivechatJoinListener extends LiveChatJoinController.JoinListener {

	final JoinLivechatScreen screen;

	LivechatJoinListener(JoinLivechatScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void onJoined() {
		// The joined chat opens the way the host opens every chat.
		screen.activityHost.addContact(screen.liveChat);
	}

	@Override
	public final void onPending() {
		screen.joinButton.setEnabled(true);
		screen.updateJoinButton();
	}

	@Override
	public final void onError() {
		screen.goBack();
	}

	@Override
	public final void onAlreadyMember() {
		// Only the enabled state is restored; the label keeps whatever updateJoinButton last set.
		screen.joinButton.setEnabled(true);
	}
}
