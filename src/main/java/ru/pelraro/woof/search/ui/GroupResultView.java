/*
 * Shows a group chat as a search result with its name, avatar, a member-count subtitle and a join
 * button. Binding extends BaseContactResultView. The join listener reads the bound chat when
 * tapped.
 */
package ru.pelraro.woof.search.ui;

import android.content.Context;
import android.view.View;

import life.o.R;

import ru.pelraro.woof.chatjoin.Chat;
import ru.pelraro.woof.util.ViewUtils;

class GroupResultView extends BaseContactResultView<Chat> {

	View joinButton;

	GroupResultView(Context context) {
		super(context);
	}

	@Override
	public void bindContact(Chat entry) {
		super.bindContact(entry);
		// The count picks the plural form and is also passed as the formatted argument; for
		// example, with 5 members the form for 5 is chosen and filled with formatCount(5).
		String count = getResources().getQuantityString(R.plurals.groupchat_subtitle, entry.chatInfo.membersCount, ViewUtils.formatCount(entry.chatInfo.membersCount));
		subtitleView.setText(count);
	}

	public void setOnJoinChatClickListener(
			final JoinChatListener listener) {

		joinButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Does nothing if no chat is bound yet.
				if (getBoundData() != null) {
					listener.onJoinChat(getBoundData());
				}
			}
		});
	}
}
