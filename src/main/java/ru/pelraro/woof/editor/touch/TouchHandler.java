/*
 * Turns a view's touch stream into sticker selection and drag callbacks. Down and last positions
 * are kept in arrays indexed by pointer id, with a bitmask of the ids currently down. The topmost
 * sticker under a point is found through the container's hit tests. A sticker becomes captured
 * (state 1) when a finger lands on it, or, in the interception pass, when a pointer over it moves
 * past the slop. While captured, onTouchEvent averages the motion of all pointers and reports a
 * clamped position to the listener, which does the actual moving. onInterceptTouchEvent returns
 * whether a sticker is captured. Dropping back to state 0 clears currentSticker.
 */
package ru.pelraro.woof.editor.touch;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.util.Arrays;

import ru.pelraro.woof.editor.sticker.Sticker2;
import ru.pelraro.woof.editor.sticker.StickerContainer;

public final class TouchHandler {
	private static final String TAG = "MultiTouchViewDragHelp";
	private final StickerContainer stickerContainer;
	private final TouchHandlerListener callback;
	/**
	 * Id of the pointer that selected currentSticker, or -1 after cancel.
	 */
	private int activePointerId = -1;

	/**
	 * State 0 means idle and state 1 means a sticker is captured. Entering 0 through setState
	 * clears currentSticker.
	 */
	private int state;
	/**
	 * These four arrays are indexed by pointer id and stay null until the first pointer is
	 * recorded. ensureCapacity grows all four together.
	 */
	private float[] downX;
	private float[] downY;
	private float[] lastX;
	private float[] lastY;
	/**
	 * Bit n is set while pointer id n is down. An int shift uses only the low five bits of the id,
	 * so the mask tells ids 0 to 31 apart.
	 */
	private int activePointers;
	private int touchSlop;
	public Sticker2 currentSticker;

	private TouchHandler(Context context, StickerContainer stickerContainer, TouchHandlerListener touchHandlerListener) {
		if (stickerContainer == null) {
			throw new IllegalArgumentException("Parent view may not be null");
		}

		if (touchHandlerListener == null) {
			throw new IllegalArgumentException("Callback may not be null");
		}

		this.stickerContainer = stickerContainer;
		this.callback = touchHandlerListener;
		// The platform's scaled touch slop in pixels. It is used both for the drag threshold and
		// as the hit tolerance of the centroid search.
		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public static TouchHandler create(Context context, StickerContainer stickerContainer, TouchHandlerListener touchHandlerListener) {
		return new TouchHandler(context, stickerContainer, touchHandlerListener);
	}

	/**
	 * Zeroes the positions but keeps the array sizes. state and currentSticker are left alone.
	 */
	private void cancel() {
		this.activePointerId = -1;
		if (this.downX != null) {
			Arrays.fill(this.downX, 0.0F);
			Arrays.fill(this.downY, 0.0F);
			Arrays.fill(this.lastX, 0.0F);
			Arrays.fill(this.lastY, 0.0F);

			this.activePointers = 0;
		}
	}

	private void dispatchTap(float x, float y) {
		// The listener sees the sticker before setState(0) clears it, so this order matters.
		this.callback.onStickerTap(this.currentSticker, (int) x, (int) y);
		if (this.state == 1) {
			this.setState(0);
		}
	}

	private void releasePointer(int pointerId) {
		// Acts only on an id that is recorded as down. Its positions are zeroed and its bit is
		// cleared.
		if (this.downX != null && this.isPointerDown(pointerId)) {
			this.downX[pointerId] = 0.0F;
			this.downY[pointerId] = 0.0F;
			this.lastX[pointerId] = 0.0F;
			this.lastY[pointerId] = 0.0F;
			this.activePointers = this.activePointers & ~(1 << pointerId);
		}
	}

	private void ensureCapacity(int pointerId) {
		// Grows all four arrays to exactly pointerId + 1 and copies the old values. For example,
		// length 2 and id 4 give length 5, with slots 2 and 3 at zero.
		if (this.downX == null || this.downX.length <= pointerId) {
			float[] dx = new float[pointerId + 1];
			float[] dy = new float[pointerId + 1];
			float[] lx = new float[pointerId + 1];
			float[] ly = new float[pointerId + 1];

			if (this.downX != null) {
				System.arraycopy(this.downX, 0, dx, 0, this.downX.length);
				System.arraycopy(this.downY, 0, dy, 0, this.downY.length);
				System.arraycopy(this.lastX, 0, lx, 0, this.lastX.length);
				System.arraycopy(this.lastY, 0, ly, 0, this.lastY.length);
			}

			this.downX = dx;
			this.downY = dy;
			this.lastX = lx;
			this.lastY = ly;
		}

	}

	private void recordPointerDown(float x, float y, int pointerId) {
		this.ensureCapacity(pointerId);
		// last starts equal to down, so the first move is measured from the down point.
		this.lastX[pointerId] = this.downX[pointerId] = x;
		this.lastY[pointerId] = this.downY[pointerId] = y;
		this.activePointers |= 1 << pointerId;
	}

	/**
	 * Stores every pointer's current position. The next captured move measures its step from
	 * these.
	 */
	private void updateLastPositions(MotionEvent ev) {
		int pointerCount = ev.getPointerCount();
		for (int index = 0; index < pointerCount; ++index) {
			int pointerId = ev.getPointerId(index);
			this.ensureCapacity(pointerId);

			float x = ev.getX(index);
			float y = ev.getY(index);
			this.lastX[pointerId] = x;
			this.lastY[pointerId] = y;
		}
	}

	private boolean isPointerDown(int pointerId) {
		return (this.activePointers & 1 << pointerId) != 0;
	}

	private void setState(int state) {
		if (this.state != state) {
			this.state = state;
			if (this.state == 0) {
				this.currentSticker = null;
			}
		}

	}

	/**
	 * If the (sticker, pointer) pair is unchanged, it returns true without a callback. Otherwise a
	 * non-null sticker becomes current, the listener is told, and the state becomes 1. A null
	 * sticker changes nothing and returns false.
	 */
	private boolean selectSticker(Sticker2 sticker, int pointerId) {
		boolean changed = true;
		if (sticker != this.currentSticker || this.activePointerId != pointerId) {
			if (sticker != null) {
				this.activePointerId = pointerId;
				this.currentSticker = sticker;
				this.activePointerId = pointerId;
				this.callback.onStickerSelected(sticker, pointerId);
				this.setState(1);
			} else {
				changed = false;
			}
		}
		return changed;
	}

	/**
	 * Action codes are the MotionEvent constants: 0 down, 1 up, 2 move, 3 cancel, 5 pointer down,
	 * 6 pointer up.
	 */
	public final boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		int pointer = ev.getActionIndex();
		if (action == 0) {
			// A new gesture discards any pointers left over from the previous one.
			this.cancel();
		}

		switch (action) {
			case 0:
				float x = ev.getX();
				float y = ev.getY();

				int pointerId = ev.getPointerId(0);
				this.recordPointerDown(x, y, pointerId);

				Sticker2 sticker = this.findStickerAt((int) x, (int) y, 0);
				if (sticker == this.currentSticker && this.state == 2) {
					this.selectSticker(sticker, pointerId);
				}
				break;
			case 1:
			case 3:
				this.cancel();
				break;
			case 2:
				// A move that arrives before any down has been recorded is ignored.
				if (this.downX != null && this.downY != null) {
					int pointerCount = ev.getPointerCount();
					for (int index = 0; index < pointerCount; ++index) {
						int curPointer = ev.getPointerId(index);
						if (this.isPointerValid(curPointer)) {
							float currentX = ev.getX(index);
							float currentY = ev.getY(index);

							float distX = currentX - this.downX[curPointer];
							float distY = currentY - this.downY[curPointer];

							Sticker2 curSticker = this.findStickerAt((int) currentX, (int) currentY, 0);
							// This is true only when a sticker lies under this pointer and the
							// pointer has passed the slop along the bounded axes.
							boolean touchInTheSticker = curSticker != null && this.exceedsSlop(curSticker, distX, distY);

							if (touchInTheSticker) {
								int touchOverlap = curSticker.getLeft();
								// Asks the listener where a drag by the distance from the down
								// point would put the sticker.
								int newLeft = this.callback.clampX(curSticker, touchOverlap + (int) distX);

								int topOverlap = curSticker.getTop();
								int newTop = this.callback.clampY(curSticker, topOverlap + (int) distY);

								int xBound = this.callback.getXAxisBound();
								int yBound = this.callback.getYAxisBound();

								// && binds tighter than ||. The scan stops without capturing when
								// each axis is either unbounded (bound 0) or bounded but clamped
								// back to its current edge. For example, an x-only bound whose
								// clampX returns the same left stops here.
								boolean overlap = xBound == 0 || xBound > 0 && newLeft == touchOverlap;
								overlap = overlap && (yBound == 0 || yBound > 0 && newTop == topOverlap);
								if (overlap) {
									break;
								}
							}

							// Stops at the first pointer that selects a sticker. Otherwise the
							// next pointer is tried.
							if (this.state == 1 || touchInTheSticker && this.selectSticker(curSticker, curPointer)) {
								break;
							}
						}
					}

					// This break leaves only the for loop, so the last positions are still
					// updated.
					this.updateLastPositions(ev);
					break;
				}

				break;
			case 5:
				pointerId = ev.getPointerId(pointer);

				x = ev.getX(pointer);
				y = ev.getY(pointer);

				this.recordPointerDown(x, y, pointerId);
				if (this.state == 2) {
					sticker = this.findStickerAt((int) x, (int) y, 0);
					if (sticker == this.currentSticker) {
						this.selectSticker(sticker, pointerId);
					}
				}
				break;
			case 6:
				pointerId = ev.getPointerId(pointer);
				this.releasePointer(pointerId);
		}

		// True while a sticker is captured.
		return this.state == 1;
	}

	public final void onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		int pointer = ev.getActionIndex();
		if (action == 0) {
			this.cancel();
		}

		switch (action) {
			case 0:
				float x = ev.getX();
				float y = ev.getY();

				int pointerId = ev.getPointerId(0);
				// A finger that lands on a sticker captures it at once. A down on empty space
				// leaves the handler idle.
				Sticker2 sticker = findStickerAt((int) x, (int) y, 0);
				this.recordPointerDown(x, y, pointerId);


				this.selectSticker(sticker, pointerId);
				break;
			case 1:
				if (this.state == 1) {
					// Releasing while captured is reported as a tap with the sticker, and then the
					// capture is dropped.
					this.dispatchTap(ev.getX(), ev.getY());
				}
				this.cancel();
				break;
			case 2:
				if (this.state == 1) {
					if (this.isPointerValid(this.activePointerId)) {
						float sumXPrev = 0.0F;
						float sumYPrev = 0.0F;
						float sumX = 0.0F;
						float sumY = 0.0F;
						int pointerCount = ev.getPointerCount();
						for (int i = 0; i < pointerCount; ++i) {
							int curPointer = ev.getPointerId(i);
							sumX += ev.getX(i);
							sumY += ev.getY(i);
							// last positions are looked up by pointer id, so every pointer in the
							// event needs a slot from ensureCapacity.
							sumXPrev += this.lastX[curPointer];
							sumYPrev += this.lastY[curPointer];
						}
						// average movement of all pointers since the last event
						int distX = (int) ((sumX - sumXPrev) / pointerCount);
						// For example, two pointers moving +10 and +4 in x since the last event
						// give distX 7.
						int distY = (int) ((sumY - sumYPrev) / pointerCount);

						int newLeft = this.currentSticker.getLeft() + distX;
						int newTop = this.currentSticker.getTop() + distY;
						int touchX = (int) ev.getX();
						int touchY = (int) ev.getY();
						int oldLeft = this.currentSticker.getLeft();
						int oldTop = this.currentSticker.getTop();

						// Only an axis that moved is clamped. An axis that did not move keeps its
						// unclamped value, which equals the old edge.
						if (distX != 0) {
							newLeft = this.callback.clampX(this.currentSticker, newLeft);
						}

						if (distY != 0) {
							newTop = this.callback.clampY(this.currentSticker, newTop);
						}

						if (!(distX == 0 && distY == 0)) {
							int deltaLeft = newLeft - oldLeft;
							int deltaTop = newTop - oldTop;
							// Nothing moves here. The listener gets the proposed edges, the deltas
							// from the current edges, and the first pointer's coordinates.
							this.callback.onStickerMoved(this.currentSticker, newLeft, newTop, deltaLeft, deltaTop, touchX, touchY);
						}

						this.updateLastPositions(ev);
						break;
					}

					break;
				}

				// This is the uncaptured path: the first pointer that has passed the slop from its
				// own down point while over a sticker selects it.
				int pointerCount = ev.getPointerCount();
				for (int index = 0; index < pointerCount; ++index) {
					int curPointer = ev.getPointerId(index);
					if (this.isPointerValid(curPointer)) {
						x = ev.getX(index);
						y = ev.getY(index);

						float distX = x - this.downX[curPointer];
						float distY = y - this.downY[curPointer];
						if (this.state == 1) {
							break;
						}

						sticker = this.findStickerAt((int) x, (int) y, 0);
						if (this.exceedsSlop(sticker, distX, distY) && this.selectSticker(sticker, curPointer)) {
							break;
						}
					}
				}

				this.updateLastPositions(ev);
				break;
			case 3:
				if (this.state == 1) {
					// A cancel while captured is reported the same way as a release.
					this.dispatchTap(ev.getX(), ev.getY());
				}
				cancel();
				break;
			case 5:
				pointerId = ev.getPointerId(pointer);
				x = ev.getX(pointer);
				y = ev.getY(pointer);
				this.recordPointerDown(x, y, pointerId);
				// When idle, the new finger first tries the sticker under itself. If none is
				// there, it tries the sticker at the centroid of all fingers, with the slop as
				// tolerance.
				if (this.state == 0) {
					sticker = this.findStickerAt((int) x, (int) y, 0);
					if (!this.selectSticker(sticker, pointerId)) {
						sticker = this.findStickerAtCentroid(ev);
						this.selectSticker(sticker, pointerId);
					}
				} else {
					// When captured, the new finger becomes the active pointer only if it lands on
					// the current sticker.
					boolean current = this.currentSticker != null && this.currentSticker.hitTest((int) x, (int) y, 0);

					if (current) {
						this.selectSticker(this.currentSticker, pointerId);
					}
				}
				break;
			case 6:
				pointerId = ev.getPointerId(pointer);
				// When the active finger lifts, capture passes to another remaining finger. The
				// first finger found over the current sticker wins; failing that, any sticker at
				// the centroid can be taken.
				if(this.state == 1 && pointerId == this.activePointerId) {
					int newPointerId = -1;
					int pointCount = ev.getPointerCount();
					for(int i = 0; i < pointCount; i++) {
						int stickerIndex = ev.getPointerId(i);
						if(stickerIndex != this.activePointerId) {
							int xPoint = (int)ev.getX(i);
							int yPoint = (int)ev.getY(i);
							Sticker2 sticker1 = this.findStickerAt(xPoint, yPoint, 0);
							if(sticker1 == this.currentSticker && this.selectSticker(this.currentSticker, stickerIndex)) {
								newPointerId = this.activePointerId;
								break;
							}

							if(this.selectSticker(this.findStickerAtCentroid(ev), stickerIndex)) {
								newPointerId = this.activePointerId;
								break;
							}
						}
					}

					if (newPointerId == -1) {
						// No finger could take over, so a tap at (0, 0) is reported and the
						// capture ends.
						this.dispatchTap(0.0F, 0.0F);
					}
				}

				// Released after the handoff, so the search above could still use this pointer's
				// data.
				this.releasePointer(pointerId);
		}

	}

	/**
	 * With both axes bounded, the distance is compared as squared values: slop 8 and a move of (6,
	 * 6) give 72 > 64, so the slop is exceeded. With one axis bounded, only that component counts.
	 * With neither bounded, or with a null sticker, it is never exceeded.
	 */
	private boolean exceedsSlop(Sticker2 sticker, float distX, float distY) {
		boolean exceeds = false;

		if (sticker != null) {
			boolean xAxisBoundExists = this.callback.getXAxisBound() > 0;
			boolean yAxisBoundExists = this.callback.getYAxisBound() > 0;


			if (xAxisBoundExists && yAxisBoundExists) {
				float distSq = distX * distX + distY * distY;
				if (distSq > this.touchSlop * this.touchSlop) {
					exceeds = true;
				}
			} else if (xAxisBoundExists) {
				if (Math.abs(distX) > this.touchSlop) {
					exceeds = true;
				}
			} else if (yAxisBoundExists) {
				if (Math.abs(distY) > this.touchSlop) {
					exceeds = true;
				}
			}
		}

		return exceeds;
	}

	private Sticker2 findStickerAtCentroid(MotionEvent ev) {
		float x = 0.0F;
		float y = 0.0F;
		int pointerCount = ev.getPointerCount();
		for (int index = 0; index < pointerCount; ++index) {
			x += ev.getX(index);
			y += ev.getY(index);
		}

		// Averages all pointers in the event, including one that is being lifted during a
		// pointer-up.
		x /= pointerCount;
		y /= pointerCount;
		return this.findStickerAt((int) x, (int) y, this.touchSlop);
	}

	private Sticker2 findStickerAt(int x, int y, int stickerTolerance) {
		Sticker2 sticker = null;

		// topmost sticker first
		for (int i = stickerContainer.getStickerCount() - 1; i >= 0; --i) {
			Sticker2 currentSticker1 = stickerContainer.getSticker(i);
			if (currentSticker1 != null && currentSticker1.hitTest(x, y, stickerTolerance)) {
				return currentSticker1;
			}
		}

		return sticker;
	}

	/**
	 * Rejects and logs an id with no recorded down, so a move never reads positions that were
	 * never set.
	 */
	private boolean isPointerValid(int pointerId) {
		boolean valid = true;
		if (!this.isPointerDown(pointerId)) {
			Log.d(TAG, "Ignoring pointerId=" + pointerId + " because ACTION_DOWN was not received " + "for this pointer before ACTION_MOVE. It likely happened because " + " ViewDragHelper did not receive all the events in the event stream.");
			valid = false;
		}
		return valid;
	}

	/**
	 * With the default bounds of 0, exceedsSlop is never true, so a sticker is captured only by
	 * landing on it. The default clamps return 0 whatever coordinate is proposed.
	 */
	public static abstract class TouchHandlerListener {
		public int getXAxisBound() {
			return 0;
		}

		public int getYAxisBound() {
			return 0;
		}

		public int clampX(Sticker2 sticker, int newLeft) {
			return 0;
		}

		public int clampY(Sticker2 sticker, int newTop) {
			return 0;
		}

		public void onStickerSelected(Sticker2 sticker, int pointerId) {}

		public void onStickerTap(Sticker2 sticker, int x, int y) {}

		public void onStickerMoved(Sticker2 sticker, int newLeft, int newTop, int deltaLeft, int deltaTop, int touchX, int touchY) {}
	}
}
