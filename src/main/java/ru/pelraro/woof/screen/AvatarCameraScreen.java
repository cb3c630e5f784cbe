/*
 * Camera page for taking an avatar photo, with a tutorial circle laid over the preview.
 * setupAvatarCircle needs controlsContainer and controlsMargin to be set, and it must run before
 * setGalleryClick or openPreview, which both read the circle. A captured photo becomes an
 * AvatarSelection whose rect maps the on-screen circle onto bitmap pixels, and that selection is
 * passed to the avatar listener. Back presses go to an optional handler while the screen is shown.
 */
package ru.pelraro.woof.screen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import life.o.R;

import ru.pelraro.woof.editor.MediaDraft;
import ru.pelraro.woof.lifecycle.BackPressHandler;
import ru.pelraro.woof.profile.avatar.AvatarTutorialCircleView;
import ru.pelraro.woof.profile.avatar.AvatarTutorialCircleView_;
import ru.pelraro.woof.util.ViewUtils;

public class AvatarCameraScreen extends CameraScreen {

	private AvatarTutorialCircleView avatarTutorialCircle;

	FrameLayout controlsContainer;

	int controlsMargin;

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent e) {
		return false;
	}

	public AvatarCameraScreen(Context context) {
		super(context);
	}

	final void setupAvatarCircle() {
		avatarTutorialCircle = AvatarTutorialCircleView_.build(getContext());
		addView(avatarTutorialCircle);
		// Treats the controls container's layout params as FrameLayout params and moves the
		// container down from the top by controlsMargin pixels.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)controlsContainer.getLayoutParams();
		layoutParams.setMargins(0, controlsMargin, 0, 0);
		controlsContainer.setLayoutParams(layoutParams);
		updateControlsVisibility(false);
		requestApplyInsets();
	}

	protected final boolean isCircleMode() {
		return true;
	}

	protected final void onCameraStopped() {
		cancelSessionRecording();
	}

	@Override
	protected void openPreview(MediaDraft result) {
		Bitmap bitmap = result.bitmap;
		AvatarChoiceScreen.AvatarSelection photo = new AvatarChoiceScreen.AvatarSelection(result.filePath);
		View avatarCircleView = avatarTutorialCircle.getAvatarCircleView();
		int selectionSize = avatarCircleView.getWidth();
		// Screen pixels per bitmap pixel, taken from widths only and also used for the vertical
		// values. For example, a 1080-wide screen over a 540-wide bitmap gives 2, so a circle at
		// left 200, top 300 and 600 wide maps to the rect (100,150)-(400,450).
		float screenBitmapRatio = (float)getWidth() / (float)bitmap.getWidth();
		float rectX = (float)avatarCircleView.getLeft() / screenBitmapRatio;
		float rectY = (float)avatarCircleView.getTop() / screenBitmapRatio;
		float size = (float)selectionSize / screenBitmapRatio;
		photo.rect = new Rect((int)rectX, (int)rectY, (int)(rectX + size), (int)(rectY + size));
		// setAvatarEditListener must have been called before a photo is taken.
		avatarEditListener.onAvatarSelected(photo);
	}

	private AvatarChoiceScreen.AvatarSelectListener avatarEditListener;

	public void setAvatarEditListener(AvatarChoiceScreen.AvatarSelectListener listener) {
		avatarEditListener = listener;
	}

	private BackPressHandler backPressedListener;

	public void setBackPressedListener(BackPressHandler listener) {
		backPressedListener = listener;
	}

	@Override
	public final boolean onBackPressed() {
		// Falls back to the parent's handling when no handler is set or this screen is not shown.
		if (backPressedListener != null && isShown()) {
			return backPressedListener.handleBackPress();
		}
		return super.onBackPressed();
	}

	public void setGalleryClick(OnClickListener listener) {
		View galleryButton = avatarTutorialCircle.findViewById(R.id.avatar_circle_gallery);
		if (galleryButton != null) {
			galleryButton.setOnClickListener(listener);
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		// The controls are made visible only while the mask list is not visible.
		boolean visible = maskRecyclerView.getVisibility() != VISIBLE;
		updateControlsVisibility(visible);
	}
}
