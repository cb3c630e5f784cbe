/*
 * An image view that draws a circular progress indicator over its image, starting at twelve
 * o'clock. The color and stroke widths come from styled attributes. setProgress takes a fraction
 * in which 1 is a full turn, and setStyle chooses between a filled wedge with an outline circle
 * and a stroked arc. The arc bounds are recomputed on every measure, inset by half the wider
 * stroke so strokes stay inside the view.
 */
package ru.pelraro.woof.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import ru.pelraro.woof.ResourceIds;

public class ProgressImageView extends ImageView {

    public static final class Style {
        public static final int FILL = 1;
        public static final int STROKE = 2;

        /**
         * getValues returns a copy, so callers cannot change this table.
         */
        private static final int[] VALUES = {
                FILL,
                STROKE
        };

        public static int[] getValues() {
            return VALUES.clone();
        }

        protected Style() {
        }
    }

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private final int strokeWidth;

    private final int dotStrokeWidth;

    private float progress;

    /**
     * Starts at 0, which onDraw treats as neither style, so nothing is drawn over the image until
     * setStyle is called.
     */
    private int style;
    private int width;
    private int height;

    public ProgressImageView(Context context) {
        this(context, null);
    }

    public ProgressImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = getContext().obtainStyledAttributes(attrs, ResourceIds.Styleable.ProgressImageView);

        // Indices into the ProgressImageView styleable: 1 is the color, 0 the stroke width and 2
        // the dot stroke width, each defaulting to 0.
        int color = a.getColor(1, 0);
        strokeWidth = a.getDimensionPixelSize(0, 0);
        dotStrokeWidth = a.getDimensionPixelSize(2, 0);

        a.recycle();

        strokePaint.setColor(color);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        dotPaint.setColor(color);
        dotPaint.setStyle(Paint.Style.STROKE);
        dotPaint.setStrokeWidth(dotStrokeWidth);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setStyle(int style) {
        this.style = style;
        // An unknown value gives a stroking paint, but onDraw draws nothing for it because it
        // switches on the stored value.
        switch (style) {
            case Style.FILL:
                strokePaint.setStyle(Paint.Style.FILL);
                break;
            case Style.STROKE:
            default:
                strokePaint.setStyle(Paint.Style.STROKE);
        }

        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        int maxStrokeWidth = Math.max(strokeWidth, dotStrokeWidth);
        // For example, strokes of 8 and 4 on a 100x100 view give an offset of 4 and bounds from 4
        // to 96.
        int offset = maxStrokeWidth / 2;
        arcBounds.set(offset, offset,
                width - offset, height - offset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rotating by -90 degrees about the center moves angle zero from three o'clock to twelve.
        canvas.rotate(-90f, width / 2, height / 2);
        switch (style) {
            case Style.FILL:
                // A negative sweep runs counter-clockwise, so progress 0.25 fills a quarter wedge
                // from the top toward the left. The circle outlines the full track.
                canvas.drawArc(arcBounds, 0, -progress * 360, true, strokePaint);
                canvas.drawCircle(arcBounds.centerX(), arcBounds.centerY(), arcBounds.width() / 2f, dotPaint);
                break;
            case Style.STROKE:
                // A positive sweep runs clockwise from the top, so progress 0.5 draws the right
                // half.
                canvas.drawArc(arcBounds, 0, progress * 360, false, strokePaint);
                break;
            default:
                break;
        }
    }
}
