/*
 * Shows a user found by nickname as a search result, with name, nickname subtitle, avatar and
 * either an add button or a done mark. bindData extends PeopleResultView's binding. It then sets
 * visibilities from the contact's presence and queues the avatar load. The add listener reads the
 * bound contact when tapped. Views and the avatar loader are assigned by the subclass that builds
 * this view.
 */
package ru.pelraro.woof.search.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import ru.pelraro.woof.avatar.AvatarLoader;
import ru.pelraro.woof.avatar.AvatarTarget;
import ru.pelraro.woof.search.lookup.NickContact;
import ru.pelraro.woof.util.ViewUtils;

class GlobalContactResultView extends PeopleResultView<NickContact> {

	View addingDoneView;

	View addButton;

	AvatarLoader avatarLoader;

	GlobalContactResultView(Context context) {
		super(context);
	}

	@Override
	public void bindData(NickContact contact) {
		super.bindData(contact);

		// A null or empty nick hides the subtitle; otherwise it is shown explicitly, because a
		// reused view may have hidden it for an earlier contact.
		if (TextUtils.isEmpty(contact.nick)) {
			ViewUtils.setVisible(subtitleView, false);
		} else {
			subtitleView.setText(contact.nick);
			ViewUtils.setVisible(subtitleView, true);
		}

		// show either the add button or the "added" mark, depending on the contact's state
		switch (contact.presence) {
		// An existing contact shows neither control.
		case NickContact.PresenceState.CONTACT:
			ViewUtils.setVisible(addButton, false);
			ViewUtils.setVisible(addingDoneView, false);
			break;
		case NickContact.PresenceState.STRANGER:
			ViewUtils.setVisible(addButton, true);
			ViewUtils.setVisible(addingDoneView, false);
			break;
		// A presence value other than these three leaves both visibilities as the previous bind
		// set them.
		case NickContact.PresenceState.OTHER:
			ViewUtils.setVisible(addButton, false);
			ViewUtils.setVisible(addingDoneView, true);
			break;
		}

		// Queued after the texts and buttons are updated, through a new AvatarTarget on each bind.
		avatarLoader.addCallback(contact, new AvatarTarget(avatarView));
	}

	void setOnAddContactClickListener(
			final ContactClickListener contactClickListener) {
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores taps before any contact is bound.
				if (getBoundData() != null) {
					contactClickListener.onContactClick(getBoundData());
				}
			}
		});
	}
}
