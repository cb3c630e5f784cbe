/*
 * A view that fills a path either with a solid color or with a bitmap drawn through a shader, so
 * the bitmap shows only inside the path. The bitmap is placed by a shader matrix that onDraw
 * rebuilds when it is flagged dirty, in either fit-center or center-crop style. When both sides
 * are limited by AT_MOST, the view measures itself to the bitmap's aspect ratio, and replacing the
 * bitmap then asks for a new layout. Subclasses supply the path, default color and bitmap through
 * the protected setters.
 */
package ru.pelraro.woof.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class PathBitmapView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Path path;
    private int color;

    private Bitmap bitmap;

    private int imageAlpha = 255;

    private final Matrix shaderMatrix = new Matrix();

    /**
     * Set when the bitmap or the view size changes; tells onDraw to recompute the shader matrix.
     */
    private boolean matrixDirty;
    /**
     * True when the last measure sized the view to the bitmap, so a new bitmap also needs a new
     * layout.
     */
    private boolean measuredExactly = false;

    protected boolean useFitCenter = false;
    private RectF viewBounds = new RectF();
    private RectF bitmapBounds = new RectF();

    public PathBitmapView(Context context) {
        super(context);
    }

    public PathBitmapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PathBitmapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        measuredExactly = false;

        // The size comes from the bitmap only when both sides are AT_MOST; otherwise the platform
        // default is used.
        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            measuredExactly = true;
            if (bitmap == null) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else {
                int widthSize = MeasureSpec.getSize(widthMeasureSpec);
                int heightSize = MeasureSpec.getSize(heightMeasureSpec);
                int h;
                int w;

                int bw = bitmap.getWidth();
                int bh = bitmap.getHeight();

                // Compares aspects by cross-multiplying, without floats. For example, a 400x200
                // bitmap in a 300x300 limit gives 400*300 > 300*200, so width is 300 and height is
                // 200*300/400 = 150.
                if (bw * heightSize > widthSize * bh) {
                    h = bh * widthSize / bw;
                    w = widthSize;
                } else {
                    w = bw * heightSize / bh;
                    h = heightSize;
                }

                setMeasuredDimension(w, h);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    protected void setDefaultColor(int color) {
        this.color = color;
    }

    protected void setBitmap(Bitmap bmp) {
        if(bitmap == bmp) {
            return;
        }

        bitmap = bmp;
        if (bitmap == null) {
            paint.setShader(null);
            bitmapBounds.setEmpty();
        } else {
            // CLAMP repeats the edge pixels beyond the bitmap, which shows wherever the scaled
            // bitmap does not cover the path.
            BitmapShader shader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            bitmapBounds.set(0, 0, bmp.getWidth(), bmp.getHeight());
            matrixDirty = true;
        }
        invalidate();

        // A new bitmap can change the measured size only when the size was taken from the bitmap.
        if (measuredExactly) {
            requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int oldW = getWidth();
        int oldH = getHeight();

        super.onLayout(changed, left, top, right, bottom);

        // viewBounds is the fit-center target, and a change in size forces a new matrix.
        viewBounds.set(0, 0, getWidth(), getHeight());
        if (oldW != getWidth() || oldH != getHeight()) {
            matrixDirty = true;
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    protected void setPath(Path path) {
        this.path = path;
        invalidate();
    }

    protected void setPathNoInvalidate(Path path) {
        this.path = path;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (paint.getShader() == null) {
            paint.setColor(color);
        } else {
            // white, carrying the image alpha
            paint.setColor(imageAlpha << 24 | 0x00FFFFFF);

            if (matrixDirty) {
                final int bWidth = bitmap.getWidth();
                final int bHeight = bitmap.getHeight();

                final int vWidth = getWidth();
                final int vHeight = getHeight();

                // A bitmap already at the view's size is drawn with whatever matrix the shader
                // currently holds.
                if (bWidth != vWidth || bHeight != vHeight) {
                    if (useFitCenter) {
                        // Scales evenly so the whole bitmap fits and is centered, leaving bands on
                        // two sides.
                        shaderMatrix.setRectToRect(bitmapBounds, viewBounds, Matrix.ScaleToFit.CENTER);
                        paint.getShader().setLocalMatrix(shaderMatrix);
                        matrixDirty = true;
                    } else {
                        float scale;
                        float offsetX = 0;
                        float offsetY = 0;

                        // scale to fit height
                        if (bWidth * vHeight > getWidth() * bHeight) {
                            scale = (float) vHeight/ bHeight;
                            offsetX = (vWidth - bWidth * scale) * 0.5f;
                            // scale to fit width
                        } else {
                            scale = (float) vWidth/ bWidth;
                            offsetY = (vHeight - bHeight * scale) * 0.5f;
                        }

                        shaderMatrix.reset();
                        shaderMatrix.setScale(scale, scale);
                        // The offsets are rounded to whole pixels before the translation.
                        shaderMatrix.postTranslate((int) (offsetX + 0.5f), (int) (offsetY + 0.5f));
                        paint.getShader().setLocalMatrix(shaderMatrix);
                        matrixDirty = true;
                    }
                }
            }

        }

        // The same path is drawn in both modes; only the paint differs.
        canvas.drawPath(path, paint);
    }

    public void setImageAlpha(int alpha) {
        // Used only in bitmap mode; solid color mode draws the color as set.
        imageAlpha = alpha;
        invalidate();
    }

    public void setUseFitCenter(boolean use) {
        this.useFitCenter = use;
    }
}
