/*
 * Opens a chat screen from the right with its own entering animation, then behaves like its parent
 * once that animation ends. Until the entering swipe finishes, the child stays invisible and the
 * overlay stays at zero while the swipe is below two thirds of the size. Past that point, both
 * fade in together over the last third. The entering animation starts at two thirds of the screen
 * width and is capped at a shorter duration. When it finishes, it forces full opacity and notifies
 * an optional listener.
 */
package ru.pelraro.woof.lifecycle;

import android.content.Context;

public class OpenChatScreenContainer extends OpenAndSwipeToCloseScreenContainer {
	private final float swipeThreshold;
	private OnEnterSwipeFinishedListener enterSwipeFinishedListener;
	private boolean swipeFinished;

	private OpenChatScreenContainer(Context context) {
		this(context, (byte) 0);
	}

	private OpenChatScreenContainer(Context context, byte unused) {
		this(context, '\0');
	}

	private OpenChatScreenContainer(Context context, char unused) {
		super(context, '\0');
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		int threshold = 3;
		// The threshold is two thirds of the width; for example, a width of 1080 gives 1080 - 360
		// = 720.
		swipeThreshold = screenWidth - ((float) screenWidth / threshold);
	}

	public void setOnEnterSwipeFinishedListener(OnEnterSwipeFinishedListener listener) {
		enterSwipeFinishedListener = listener;
	}

	@Override
	protected final void onSwipeProgress(float delta) {
		if (swipeFinished) {
			super.onSwipeProgress(delta);
			return;
		}

		float mappedDelta = Math.abs(delta / getSize());

		// For non-negative floats, raw bit patterns order the same as their values, so this tests
		// whether mappedDelta < 0.6666666.
		if (Float.floatToIntBits(mappedDelta) < Float.floatToIntBits(0.6666666f)) {
			getSwipeOverlayScreen().setDelta(0);
			getScreenVertex().view.setAlpha(0);
		}
		else {
			// The last third is stretched to 0..1; for example, 0.8 becomes (0.8 - 0.6666666) * 3
			// ≈ 0.4, and 1.0 becomes ≈ 1.0.
			mappedDelta = (mappedDelta - 0.6666666f) * 3;
			getScreenVertex().view.setAlpha(mappedDelta);
			getSwipeOverlayScreen().setDelta(mappedDelta);
		}
	}

	@Override
	protected final void onLayoutReady() {
		int animationStart = 0;
		float startDelta = 0;

		// Only LEFT and RIGHT set a start, and TOP or BOTTOM leave both at 0. openWithListener
		// always uses RIGHT.
		switch (getInitialDirection()) {
			case LEFT:
				animationStart = getWidth();
				startDelta = -swipeThreshold;
				break;
			case RIGHT:
				animationStart = getWidth();
				startDelta = swipeThreshold;
				break;
		}

		setDragging(NestedScrollLifecycleContainer.DragMode.ANIMATING);
		// The delta jumps to the start position first, so the animation begins two thirds of the
		// way in rather than at zero.
		setDelta(startDelta);
		animateSettle(animationStart, startDelta, getScreenEffectVertex());
	}

	@Override
	protected int getMaxAnimationDuration() {
		// The cap of 300 applies only to the entering animation, and the parent value is used
		// afterwards.
		return swipeFinished ? super.getMaxAnimationDuration() : 300;
	}

	@Override
	protected final void onSwipeFinished() {
		// The flag is set first, so later progress updates go to the parent mapping.
		swipeFinished = true;
		getSwipeOverlayScreen().setDelta(1);
		getScreenVertex().view.setAlpha(1);
		if (enterSwipeFinishedListener != null)
			enterSwipeFinishedListener.onEnterSwipeFinished();
	}

	public static OpenChatScreenContainer openWithListener(OnEnterSwipeFinishedListener listener, LifecycleContainer child) {
		OpenChatScreenContainer container = new OpenChatScreenContainer(child.getContext());
		container.setUp(child, Edge.RIGHT);
		// The listener is set right after setUp, which is before the entering swipe can end, since
		// that waits for layout.
		container.setOnEnterSwipeFinishedListener(listener);
		return container;
	}

	public interface OnEnterSwipeFinishedListener {
		void onEnterSwipeFinished();
	}
}
