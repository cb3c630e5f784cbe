/*
 * Builds one row of the ignored-contacts list. The private constructor sets the indicator colour,
 * avatar loader and contacts controller. build() then inflates the ignored_contact_item layout
 * once, and the view-changed callback binds the row's views, wires the unblock click and calls
 * init(). Create rows only through build(), because it is what triggers inflation.
 */
package ru.pelraro.woof.profile.ignorelist;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.avatar.AvatarLoaders;
import ru.pelraro.woof.controller.contacts.ContactsControllerImpl;
import ru.pelraro.woof.widget.SmallProgressIndicator;

public final class IgnoredContactView_ extends IgnoredContactView
		implements HasViews, OnViewChangedListener {
	/**
	 * Makes inflation happen only once; a later onFinishInflate call skips adding the layout again
	 * and only runs the parent logic.
	 */
	private boolean hasInflated = false;
	private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

	private IgnoredContactView_(Context context) {
		super(context);
		// Installs this view's own notifier so the registration below goes into it, then puts the
		// previous one back at the end so that views built afterwards are not affected.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		indicatorColor = getContext().getResources().getColor(R.color.primary_calm);
		avatarLoader = AvatarLoaders.getInstance(getContext());
		ignoreController = ContactsControllerImpl.getInstance(getContext());
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	public static IgnoredContactView build(Context context) {
		IgnoredContactView_ view_ = new IgnoredContactView_(context);
		// The view is created with new rather than from XML, so the framework never calls
		// onFinishInflate; calling it here is what adds the layout and binds the fields.
		view_.onFinishInflate();
		return view_;
	}

	@Override
	public final void onFinishInflate() {
		if (!hasInflated) {
			hasInflated = true;
			inflate(getContext(), R.layout.ignored_contact_item, this);
			viewNotifier.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		return (T) findViewById(id);
	}

	@Override
	public final void onViewChanged(HasViews finder) {
		subtitleView = ((TextView) finder.internalFindViewById(R.id.subtitle));
		avatarView = ((ImageView) finder.internalFindViewById(R.id.avatar));
		titleView = ((TextView) finder.internalFindViewById(R.id.title));
		contentView = finder.internalFindViewById(R.id.unblock);
		progressIndicator = ((SmallProgressIndicator) finder.internalFindViewById(R.id.unblock_progress));
		// Click wiring is skipped when the layout has no unblock view; a click is also ignored
		// while clickListener is null.
		if (contentView != null) {
			contentView.setOnClickListener(new OnClickListener() {
				@Override
				public final void onClick(View p0) {
					IgnoredContactView view = IgnoredContactView_.this;
					if (view.clickListener != null) {
						view.clickListener.onUnblock(view);
					}
				}
			}
					);
		}
		// init() runs after every field above is bound, so it can use the views.
		init();
	}

}
