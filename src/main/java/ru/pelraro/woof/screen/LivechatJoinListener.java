package ru.pelraro.woof.screen;

import ru.pelraro.woof.chat.TelechatScreen;
import ru.pelraro.woof.chat.TelechatScreen_;
import ru.pelraro.woof.chatjoin.LiveChatJoinController;

/**
 * Relays join-controller events to the screen on which it was created.
 */
final class LivechatJoinListener extends LiveChatJoinController.JoinListener {

	final JoinLivechatScreen screen;

	LivechatJoinListener(JoinLivechatScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void onJoined() {
		TelechatScreen newScreen = TelechatScreen_.build(screen.getContext(), screen.liveChat);
		// The pushed chat screen is also made current.
		screen.activityHost.setCurrent(screen.activityHost.pushScreen(newScreen));
	}

	@Override
	public final void onStateChanged() {
		// Re-enables the button before restyling it for the new state.
		screen.joinButton.setEnabled(true);
		screen.updateJoinButton();
	}

	@Override
	public final void onError() {
		// Any join error closes the screen rather than showing it in place.
		screen.goBack();
	}

	@Override
	public final void onFinished() {
		screen.joinButton.setEnabled(true);
	}
}
