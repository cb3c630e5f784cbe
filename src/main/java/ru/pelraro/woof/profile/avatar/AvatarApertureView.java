package ru.pelraro.woof.profile.avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dims everything around the round aperture of the avatar crop screen. The owner sets x, y and
 * radius (the aperture's bounding square) and asks for a layout; the dimmed overlay is rebuilt
 * there and drawn as one bitmap.
 */
public class AvatarApertureView extends View {
    public int x;
    public int y;
    public int radius;
    public Bitmap overlay;

    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AvatarApertureView(Context context) {
        this(context, null);
    }

    public AvatarApertureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        final int width = right - left;
        final int height = bottom - top;
        if (width == 0 || height == 0) {
            return;
        }
        if (overlay == null || overlay.getWidth() != width || overlay.getHeight() != height) {
            overlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        final Canvas canvas = new Canvas(overlay);
        canvas.drawColor(Color.argb(153, 0, 0, 0), PorterDuff.Mode.SRC);
        if (radius > 0) {
            canvas.drawCircle(x + radius, y + radius, radius, clearPaint);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (overlay != null) {
            canvas.drawBitmap(overlay, 0, 0, null);
        }
    }
}
