/*
 * Represents an image sticker placed by its center, with a uniform scale and a rotation in degrees
 * about that center. Its box edges come from the center minus or plus half the scaled bitmap size,
 * truncated to int. hitTest and getBounds both undo the rotation with a Matrix built around the
 * center, so they work in the sticker's unrotated frame. hitTest then counts a touch only if some
 * pixel near the touched spot has non-zero alpha.
 */
package ru.pelraro.woof.editor.sticker;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

public final class BitmapSticker implements Sticker2 {
	/**
	 * Scratch objects are shared by every instance. hitTest and getBounds reset and refill them
	 * before each use, so no call depends on what an earlier call left there.
	 */
	private static final float[] tempPoint = new float[2];
	private static final Matrix tempMatrix = new Matrix();
	private static final RectF tempRect = new RectF();

	private static final RectF tempMappedRect = new RectF();
	public final Bitmap bitmap;
	public final String id;
	/**
	 * Holds up to 25 ints, which is a 5x5 pixel window read with one getPixels call in hitTest.
	 * Larger windows fall back to reading pixels one at a time.
	 */
	private final int[] pixelBuffer = new int[25];
	public int centerX;
	public int centerY;
	/**
	 * Scale multiplies both bitmap dimensions. Rotation is in degrees, the unit Matrix.setRotate
	 * takes, about (centerX, centerY).
	 */
	public float scale = 1.0F;
	public float rotation = 0.0F;
	/**
	 * Nothing in this class changes alpha, so getAlpha always returns 255.
	 */
	private int alpha = 255;

	public BitmapSticker(Bitmap bitmap, int centerX, int centerY, String id) {
		this.bitmap = bitmap;
		this.centerX = centerX;
		this.centerY = centerY;
		this.id = id;
	}

	@Override
	public final Bitmap getBitmap() {
		return bitmap;
	}

	@Override
	public final int getCenterX() {
		return centerX;
	}

	@Override
	public final int getCenterY() {
		return centerY;
	}

	@Override
	public final float getScale() {
		return scale;
	}

	@Override
	public final void setScale(float scale) {
		this.scale = scale;
	}

	@Override
	public final float getRotation() {
		return rotation;
	}

	@Override
	public final void setRotation(float rotation) {
		this.rotation = rotation;
	}

	@Override
	public final int getHeight() {
		return (int) (scale * (float) bitmap.getHeight());
	}

	@Override
	public final int getWidth() {
		return (int) (scale * (float) bitmap.getWidth());
	}

	@Override
	public final int getLeft() {
		// Half the scaled width is truncated before it is subtracted. For example, width 100 at
		// scale 1.5 gives a half of 75, so centerX 200 yields left 125 and getRight 275.
		return centerX - (int) (scale * (float) bitmap.getWidth() * 0.5F);
	}

	private int getRight() {
		return centerX + (int) (scale * (float) bitmap.getWidth() * 0.5F);
	}

	@Override
	public final int getTop() {
		return centerY - (int) (scale * (float) bitmap.getHeight() * 0.5F);
	}

	private int getBottom() {
		return centerY + (int) (scale * (float) bitmap.getHeight() * 0.5F);
	}

	@Override
	public final int getAlpha() {
		return alpha;
	}

	@Override
	public final void setPosition(int left, int top) {
		// Inverts getLeft and getTop with the same truncated half-size, so getLeft returns left
		// right afterwards (left 125 with a half of 75 stores centerX 200).
		this.centerX = (int) (scale * (float) bitmap.getWidth() * 0.5F) + left;
		this.centerY = (int) (scale * (float) bitmap.getHeight() * 0.5F) + top;
	}

	@Override
	public final boolean hitTest(int x, int y, int touchSlop) {
		boolean hit = false;

		tempMatrix.reset();
		// Rotating the touch point by -rotation about the center moves it into the unrotated
		// frame, where the plain left/top/right/bottom box applies.
		tempMatrix.setRotate(-rotation, centerX, centerY);
		BitmapSticker.tempPoint[0] = x;
		BitmapSticker.tempPoint[1] = y;
		BitmapSticker.tempMatrix.mapPoints(BitmapSticker.tempPoint);

		x = (int) BitmapSticker.tempPoint[0];
		y = (int) BitmapSticker.tempPoint[1];

		int left = getLeft();
		int right = getRight();
		int top = getTop();
		int bottom = getBottom();

		// The slop widens the box on every side. The right and bottom edges are exclusive.
		boolean bounded = x >= left - touchSlop && x < right + touchSlop && y >= top - touchSlop && y < bottom + touchSlop;

		if (bounded) {
			// Turns the touch into bitmap pixel coordinates and a search radius. For example,
			// scale 2, left 100, x 140 and slop 4 give hitX 20 and offset 2, so columns 18 to 22
			// are searched, clamped to the bitmap edges.
			int offset = Math.round(touchSlop / scale);
			int hitX = Math.round((x - left) / scale);
			int hitY = Math.round((y - top) / scale);

			int startX = Math.max(0, hitX - offset);
			int endX = Math.min(bitmap.getWidth() - 1, hitX + offset);
			int startY = Math.max(0, hitY - offset);
			int endY = Math.min(bitmap.getHeight() - 1, hitY + offset);

			int width = endX - startX + 1;
			int height = endY - startY + 1;
			int area = width * height;

			if (area <= this.pixelBuffer.length) {
				// Using width as the stride packs the window's rows back to back, so the first
				// area entries of the buffer are exactly the window.
				this.bitmap.getPixels(this.pixelBuffer, 0, width, startX, startY, width, height);

				int opaque = 0;
				for (int index = 0; index < area; index++) {
					if (isOpaquePixel(this.pixelBuffer[index])) {
						opaque = 1;
						break;
					}
				}
				hit = opaque > 0;
			} else {
				boolean found = false;
				for (hitX = startX; hitX <= endX && !found; ++hitX) {
					for (hitY = startY; hitY <= endY; ++hitY) {
						if (isOpaquePixel(this.bitmap.getPixel(hitX, hitY))) {
							found = true;
							break;
						}
					}
				}
				hit = found;
			}
		}

		return hit;
	}

	/**
	 * Tests the top byte of the packed ARGB color, which is alpha. Any non-zero alpha counts as a
	 * hit, however faint.
	 */
	private static boolean isOpaquePixel(int pixel) {
		return (-16777216 & pixel) != 0;
	}

	@Override
	public final Rect getBounds() {
		// Builds the axis-aligned box around the sticker's corners after they are rotated by
		// -rotation about the center, the same matrix hitTest uses. The result is rounded into a
		// new Rect on each call.
		tempMatrix.reset();
		tempMatrix.setRotate(-this.rotation, this.centerX, this.centerY);
		tempRect.set(getLeft(), getTop(), getRight(), getBottom());
		tempMatrix.mapRect(tempMappedRect, tempRect);
		return new Rect(Math.round(tempMappedRect.left), Math.round(tempMappedRect.top), Math.round(tempMappedRect.right), Math.round(tempMappedRect.bottom));
	}
}
