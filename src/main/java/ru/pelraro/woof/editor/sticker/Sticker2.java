/*
 * Describes a movable, scalable, rotatable bitmap sticker: its placement, box edges and size,
 * alpha, and a pixel hit test with a slop margin.
 */
package ru.pelraro.woof.editor.sticker;

import android.graphics.Bitmap;
import android.graphics.Rect;

public interface Sticker2 {
	int getCenterX();

	int getCenterY();

	Rect getBounds();

	void setPosition(int x2, int y2);

	int getAlpha();

	Bitmap getBitmap();

	int getHeight();

	int getLeft();

	float getRotation();

	float getScale();

	int getTop();

	int getWidth();

	void setScale(float scale);

	boolean hitTest(int x, int y, int slop);

	void setRotation(float rotation);
}
