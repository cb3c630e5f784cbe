/*
 * Base for contact-shaped search rows that stores the entry, shows its name as title and asks the
 * shared avatar loader to fill the avatar view. accept goes through bindContact so subclasses can
 * extend binding by overriding one method.
 */
package ru.pelraro.woof.search.ui;

import android.content.Context;

import ru.pelraro.woof.adapter.ItemBinder;
import ru.pelraro.woof.avatar.AvatarLoader;
import ru.pelraro.woof.avatar.AvatarTarget;
import ru.pelraro.woof.dao.UiContact;

public abstract class BaseContactResultView<T extends UiContact> extends BaseResultView<T> implements ItemBinder<T>  {

	protected AvatarLoader avatarLoader;

	protected BaseContactResultView(Context context) {
		super(context);
	}

	@Override
	public void accept(T entry) {
		bindContact(entry);
	}

	public void bindContact(T entry) {
		// Stores the entry first, so getBoundData is current before the views change.
		super.accept(entry);
		titleView.setText(entry.getName());
		// Hands the avatar view to the loader through a new AvatarTarget on each bind;
		// avatarLoader must already be set.
		avatarLoader.addCallback(entry, new AvatarTarget(avatarView));
	}
}
