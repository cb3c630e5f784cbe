/*
 * Fixed-size square placeholder that never draws. Requests to become VISIBLE are turned into
 * INVISIBLE, which still takes layout space, while GONE passes through.
 */
package ru.pelraro.woof.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

@SuppressLint("ViewConstructor")
public class SpaceView extends View {
    private final int size;

    public SpaceView(Context context, int size) {
        super(context);
        this.size = size;
        setVisibility(View.INVISIBLE);
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void draw(Canvas c) {
        // Shouldn't be drawn
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility == View.VISIBLE ? View.INVISIBLE : visibility);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure specs and always takes size by size pixels.
        setMeasuredDimension(size, size);
    }
}
