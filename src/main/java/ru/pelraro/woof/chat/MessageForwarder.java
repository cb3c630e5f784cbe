/*
 * Lets the user pick where to forward a chat message. It opens a target screen bound to a
 * ForwardItem; once targets are chosen it calls clearStack, then showRecents for several targets
 * or openChat for a single one. activity must be set first, as AnnotatedMessageForwarder does.
 */
package ru.pelraro.woof.chat;

import java.util.List;

import life.o.ContainerHost;
import ru.pelraro.util.ErrorReporter;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.chat.message.MessageType;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.screen.SendTargetScreen;
import ru.pelraro.woof.screen.SendTargetScreen_;
import ru.pelraro.woof.screen.send.SendPresenter;

public class MessageForwarder {

	ContainerHost activity;

	public final void forward(ChatMessage chatMessage) {
		if (chatMessage.getType() == MessageType.SYSTEM) {
			ErrorReporter.report(new IllegalStateException("Try to forward system message!"));
			return;
		}

		SendTargetScreen selectUserScreen = SendTargetScreen_.create(activity);
		selectUserScreen.bindTarget(new ChatSender.ForwardItem(chatMessage), SendPresenter.SendTargetType.TYPE_RECENT);

		selectUserScreen.setListener(new SendTargetScreen.SendListener() {
			@Override
			public final void onTargetsSelected(List<? extends UiContact> targets) {
				activity.clearStack();
				// Assumes at least one target; an empty list would reach get(0) and throw.
				if (targets.size() > 1) { // Forward to multiple users
					activity.showRecents();
				}
				else { // One user
					activity.openChat(targets.get(0), true);
				}
			}
		});

		activity.addScreen(selectUserScreen, false);
	}
}
