/*
 * Builds ChangeNameDialog from code and binds its views. build constructs the dialog, whose
 * constructor runs init_ to set nickController, and then calls onFinishInflate itself to inflate
 * R.layout.dialog_change_nick. That makes onViewChanged find and style the views, fill in the
 * current name, and attach the name-check watcher and the Save listener. The constructor is
 * private, so instances come from create or build.
 */
package ru.pelraro.woof.profile;

import android.view.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.controller.profile.SingletonAvatarUploader;

@SuppressLint("ViewConstructor")
public final class ChangeNameDialog_ extends ChangeNameDialog
    implements HasViews, OnViewChangedListener
{
	/**
	 * Keeps onFinishInflate from inflating the layout a second time.
	 */
	private boolean initialized = false;
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	private ChangeNameDialog_(Context context, String name) {
		super(context, name);
		init_();
	}

	public static ChangeNameDialog create(Context context, String name) {
		return build(context, name);
	}

	public static ChangeNameDialog build(Context context, String name) {
		ChangeNameDialog_ instance = new ChangeNameDialog_(context, name);
		// No parent inflates this dialog from XML, so onFinishInflate is called here to bind the
		// views before the instance is returned.
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public final void onFinishInflate() {
		if (!initialized) {
			initialized = true;
			inflate(getContext(), R.layout.dialog_change_nick, this);
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

	private void init_() {
		// Same notifier swap as in BackgroundProfileScreen_: this instance registers with its own
		// notifier, and the previous static one is restored.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		nickController = SingletonAvatarUploader.getInstance(getContext());
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		return (T) findViewById(id);
	}

	@Override
	public final void onViewChanged(HasViews hasViews) {
		statusText = (TextView) hasViews.internalFindViewById(R.id.profile_dialog_change_nick_status);
		progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.profile_dialog_change_nick_progress));
		saveButton = ((Button) hasViews.internalFindViewById(R.id.profile_dialog_change_nick_save));
		nickInput = ((EditText) hasViews.internalFindViewById(R.id.profile_dialog_change_nick_input));
		int accentColor = ContextCompat.getColor(getContext(), R.color.primary_calm);
		// Tints the spinner's indeterminate drawable with the primary_calm color.
		progressBar.getIndeterminateDrawable().setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		// The name is set before the watcher is added, so filling the input does not start a name
		// check.
		nickInput.setText(currentName);
		int ghostLight = ContextCompat.getColor(getContext(), R.color.ghost_light);
		// Tinted underline used as the input background
		Drawable drawable = android.support.v4.graphics.drawable.DrawableCompat.wrap(ContextCompat.getDrawable(getContext(),
				R.drawable.edit_text_underline));
		android.support.v4.graphics.drawable.DrawableCompat.setTint(drawable, ghostLight);
		nickInput.setBackground(drawable);
		// Attached after the views and initial text are in place, so each later edit is checked.
		nickInput.addTextChangedListener(new ChangeNameDialogNameCheckWatcher(this));
		saveButton.setOnClickListener(new ChangeNameDialogSaveClickListener(this));
	}

}
