/*
 * Shows one address-book contact as a search result row with a title, the phone number as
 * subtitle, an avatar and an invite button. bindData first lets PeopleResultView store the contact
 * and set the title, then fills the subtitle and avatar. The contact's own photo goes through
 * contactAvatarLoader. Without a photo, a letter avatar is drawn from the reused avatarOptions.
 * The invite listener reads the bound contact when the button is tapped, not when the listener is
 * set.
 */
package ru.pelraro.woof.search.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import ru.pelraro.woof.avatar.LetterAvatars;
import ru.pelraro.woof.avatar.LetterAvatars.LetterParams;
import ru.pelraro.woof.controller.contacts.AvatarLoader;
import ru.pelraro.woof.search.lookup.ContactEntry;
import ru.pelraro.woof.util.AvatarColors;

public class ABContactResultView extends PeopleResultView<ContactEntry> {

	/**
	 * Created once per view and changed on every bind that has no photo, so colour and emoji set
	 * for one contact stay in place until a later contact with a phone replaces them.
	 */
	private final LetterParams avatarOptions;
	View inviteButton;

	/**
	 * Assigned by the subclass constructor after this class's constructor has run, so it is null
	 * until then and bindData must not be called earlier.
	 */
	AvatarLoader contactAvatarLoader;

	ABContactResultView(Context context) {
		super(context);
		LetterParams options = new LetterParams();
		options.fromContact = true;
		this.avatarOptions = options;
	}

	@Override
	public void bindData(ContactEntry contact) {
		super.bindData(contact);
		subtitleView.setText(contact.phone);
		// A photo takes priority; the phone and name are only used when photo is null.
		if (contact.photo != null) {
			contactAvatarLoader.display(contact.photo, avatarView);
		} else {
			// no photo: draw a generated avatar from the phone and name
			if (!TextUtils.isEmpty(contact.phone)) {
				avatarOptions.bgColor = AvatarColors
						.colorForName(contact.phone, getResources());
				avatarOptions.emoji = AvatarColors
						.emojiForName(contact.phone, getResources());
			}
			avatarOptions.name = contact.getName();
			Drawable avatar = LetterAvatars.createDrawable(avatarOptions,
					getResources());
			avatarView.setImageDrawable(avatar);
		}
	}


	/**
	 * inviteButton must already be bound from the layout, otherwise this throws; setting a new
	 * listener replaces the old one.
	 */
	public void setOnInviteContactClickListener(
			final InviteContactListener listener) {

		inviteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap before any bind finds no data and does nothing.
				if (getBoundData() != null) {
					listener.onInviteContact(getBoundData());
				}
			}
		});
	}
}
