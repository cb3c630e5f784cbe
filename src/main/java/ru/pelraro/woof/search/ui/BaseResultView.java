/*
 * Root of the search result rows. It is a FrameLayout holding the title, subtitle and avatar views
 * that subclasses look up, plus the item last passed to accept. Click listeners in subclasses read
 * that item through getBoundData.
 */
package ru.pelraro.woof.search.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ru.pelraro.woof.adapter.ItemBinder;

public abstract class BaseResultView<T> extends FrameLayout implements ItemBinder<T> {

	protected TextView titleView;
	protected TextView subtitleView;
	protected ImageView avatarView;
	/**
	 * The last item passed to accept, or null if none has been bound yet.
	 */
	private T boundData;

	BaseResultView(Context context) {
		super(context);
	}

	public void accept(T entry) {
		this.boundData = entry;
	}

	public T getBoundData() {
		return boundData;
	}

	protected void setTitle(final CharSequence name) {
		titleView.setText(name);
	}

	protected void setSubtitle(final CharSequence subtitle) {
		subtitleView.setText(subtitle);
	}

	/**
	 * GONE also frees the subtitle's space in the layout, unlike INVISIBLE.
	 */
	protected final void hideSubtitle() {
		subtitleView.setVisibility(View.GONE);
	}
}
