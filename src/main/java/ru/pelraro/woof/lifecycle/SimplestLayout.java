/*
 * A ViewGroup that measures its first child with its own measure specs, takes that child's size,
 * and lays it out to fill its own bounds. Children after the first are neither measured nor laid
 * out.
 */
package ru.pelraro.woof.lifecycle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class SimplestLayout extends ViewGroup {
	public SimplestLayout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		if (getChildCount() == 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
		else {
			View child = getChildAt(0);
			child.measure(widthMeasureSpec, heightMeasureSpec);
			setMeasuredDimension(child.getMeasuredWidth(), child.getMeasuredHeight());
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (getChildCount() != 0) {
			View child = getChildAt(0);
			// Child coordinates are relative to this view, so the child spans 0..width and
			// 0..height.
			child.layout(0, 0, right - left, bottom - top);
		}
	}
}
