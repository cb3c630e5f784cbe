/*
 * Draws the progress overlay for an outgoing message: white corner pieces, an optional translucent
 * white wash and, while running, a dimmed circle with a rotating white arc and a centered close
 * icon. onBoundsChange builds the corner path and places the arc oval, circle radius and icon, so
 * draw depends on bounds having been set first. start and stop toggle the running flag and the
 * endless ValueAnimator, whose updates write startAngle and redraw. setProgress and
 * setOverlayVisible redraw only when their value actually changes.
 */
package ru.pelraro.woof.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import life.o.R;

/**
 * Отрисовщик прогресса для исходящих сообщений
 */
public final class OutgoingProgressDrawable extends Drawable implements Animatable {
    // Paint
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // Постоянные значения отрисовки
    private final int outlineColor;
    private final int cornerRadius;
    private final int arcColor;
    private final int backgroundColor;
    private final int strokeWidth;
    private final int size;
    private final Drawable closeIcon;

    /**
     * Пути рисования контура
     */
    private final Path outlinePath = new Path();

    /**
     * Границы для рисования дуги
     */
    private final RectF arcBounds = new RectF();

    /**
     * Радиус фонового круга
     */
    private int radius;

    /**
     * Значение прогресса от 0 до 100
     */
    private int progress;

    /**
     * Признак показа или сокрытия оверлею
     */
    private boolean overlayVisible;

    /**
     * Флаг состояния запуска анимации
     */
    private boolean running;

    /**
     * Изменение фазы для вращения дуги
     */
    private float startAngle;

    /**
     * Аниматор вращения
     */
    private ValueAnimator animator;

    /**
     * Линейная анимация дуги
     */
    private final Interpolator interpolator = new LinearInterpolator();

    /**
     * Прямоугольник для рисования скругленных углов контура
     */
    private RectF tempRect = new RectF();

    /**
     * Ctor
     *
     * @param context      Контекст приложения
     * @param cornerRadius Радиус скругления углов
     */
    public OutgoingProgressDrawable(final Context context, final int cornerRadius) {
        outlineColor = Color.WHITE;
        this.cornerRadius = cornerRadius;
        arcColor = Color.WHITE;
        // Alpha 77 of 255 gives black at about 30% opacity behind the arc.
        backgroundColor = ColorUtils.setAlphaComponent(Color.BLACK, 77);
        strokeWidth = context.getResources().getDimensionPixelSize(R.dimen.outgoing_progress_stroke_width);
        size = context.getResources().getDimensionPixelSize(R.dimen.outgoing_progress_size);
        closeIcon = ContextCompat.getDrawable(context, R.drawable.ic_close_small);

        // The linear 0 to 360 animation over 1000 ms, repeated forever, turns the arc once per
        // second; each value becomes the arc start angle.
        animator = ValueAnimator.ofFloat(0, 360);
        animator.setInterpolator(interpolator);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(final ValueAnimator animator) {
                final float value = (float) animator.getAnimatedValue();
                startAngle = value;
                invalidateSelf();
            }
        });
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
    }

    @Override
    public final void start() {
        // Only a stopped drawable resets angle and progress, so a repeated start call neither
        // restarts the rotation nor loses the current progress.
        if (!isRunning()) {
            running = true;
            startAngle = 0;
            progress = 0;
            animator.start();
            invalidateSelf();
        }
    }

    @Override
    public final void stop() {
        // Cancelling stops the angle updates; the redraw then hides the circle, arc and icon
        // because draw checks the running flag.
        if (isRunning()) {
            running = false;
            animator.cancel();
            invalidateSelf();
        }
    }

    @Override
    public final boolean isRunning() {
        return running;
    }

    /**
     * Установить видимость оверлея
     */
    public final void setOverlayVisible(final boolean overlayVisible) {
        // Redrawing only on a real change avoids needless invalidations when the same state is set
        // repeatedly.
        if (overlayVisible != this.overlayVisible) {
            this.overlayVisible = overlayVisible;
            invalidateSelf();
        }
    }

    @Override
    public final void draw(final Canvas canvas) {
        // Рисуем контур
        paint.setStyle(Paint.Style.FILL);
        // The corners are filled first so the overlay, circle and icon are painted on top of them.
        paint.setColor(outlineColor);
        canvas.drawPath(outlinePath, paint);

        // Рисуем оверлей
        if (overlayVisible) {
            // White with alpha 0xB3 (179 of 255, about 70%) washes out the whole bounds from the
            // origin to the right and bottom edges.
            paint.setColor(0xB3FFFFFF);
            canvas.drawRect(0, 0, getBounds().right, getBounds().bottom, paint);
        }

        // Рисуем кружок
        if (isRunning()) {
            // The sweep is proportional to progress, e.g. 50 gives 180 degrees; anything up to 10
            // degrees (progress 0 to 2, since 2 gives 7.2) is raised to 10 so a short arc is
            // always visible.
            float sweep = 360f * (float) progress / 100f;
            if (sweep <= 10) {
                sweep = 10;
            }

            // Order matters: background circle, then arc, then icon, so the icon stays on top of
            // the ring.
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(backgroundColor);
            canvas.drawCircle(getBounds().centerX(), getBounds().centerY(), radius, paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(arcColor);
            paint.setStrokeCap(Paint.Cap.ROUND);
            // With useCenter false only the stroked curve is drawn, with rounded ends, starting at
            // the animated angle.
            canvas.drawArc(arcBounds, startAngle, sweep, false, paint);

            closeIcon.draw(canvas);
        }
    }

    @Override
    public final void setAlpha(final int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    protected final void onBoundsChange(final Rect bounds) {
        super.onBoundsChange(bounds);

        // Строим контур
        outlinePath.reset();
        // Each of the four blocks below traces one corner of the bounds together with a quarter
        // arc of radius cornerRadius inside it, rebuilt from scratch on every size change.
        final int width = bounds.width();
        final int height = bounds.height();
        outlinePath.moveTo(0, 0);
        outlinePath.lineTo(cornerRadius, 0);
        tempRect.set(0, 0, cornerRadius * 2, cornerRadius * 2);
        outlinePath.addArc(tempRect, 270, -90);
        outlinePath.lineTo(0, 0);
        outlinePath.close();

        outlinePath.moveTo(width - cornerRadius, 0);
        outlinePath.lineTo(width, 0);
        outlinePath.lineTo(width, cornerRadius);
        tempRect.set(width - cornerRadius * 2, 0, width, cornerRadius * 2);
        outlinePath.addArc(tempRect, 0, -90);
        outlinePath.lineTo(width - cornerRadius, 0);
        outlinePath.close();

        outlinePath.moveTo(0, height - cornerRadius);
        outlinePath.lineTo(0, height);
        outlinePath.lineTo(cornerRadius, height);
        tempRect.set(0, height - cornerRadius * 2, cornerRadius * 2, height);
        outlinePath.addArc(tempRect, 90, 90);
        outlinePath.lineTo(0, height - cornerRadius);
        outlinePath.close();

        outlinePath.moveTo(width - cornerRadius, height);
        outlinePath.lineTo(width, height);
        outlinePath.lineTo(width, height - cornerRadius);
        tempRect.set(width - cornerRadius * 2, height - cornerRadius * 2, width, height);
        outlinePath.addArc(tempRect, 0, 90);
        outlinePath.lineTo(width - cornerRadius, height);
        outlinePath.close();

        // Устанавливаем границы для дуги
        arcBounds.set(bounds.centerX() - size / 2 + strokeWidth,
                bounds.centerY() - size / 2 + strokeWidth,
                bounds.centerX() + size / 2 - strokeWidth,
                bounds.centerY() + size / 2 - strokeWidth);

        // Устанавливаем границы для значка
        final int sourceIconWidth = closeIcon.getIntrinsicWidth();
        final int sourceIconHeight = closeIcon.getIntrinsicHeight();
        // The circle's diameter equals size while the arc oval is inset by strokeWidth on each
        // side; with size 48 and stroke 4 the oval is 40 wide and the stroke, centered on it,
        // reaches 22 from the center, inside the 24 radius circle.
        radius = size / 2;
        // The icon keeps its intrinsic size and is centered; integer halving means a 15 px wide
        // icon gets 7 px on each side, 14 in total.
        closeIcon.setBounds(bounds.centerX() - sourceIconWidth / 2,
                bounds.centerY() - sourceIconHeight / 2,
                bounds.centerX() + sourceIconWidth / 2,
                bounds.centerY() + sourceIconHeight / 2);
    }

    @Override
    public final void setColorFilter(final ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public final int getOpacity() {
        return android.graphics.PixelFormat.TRANSPARENT;
    }

    /**
     * Установить значение прогресса
     *
     * @param progress Значение прогресса [0,100]
     */
    public final void setProgress(final int progress) {
        // The value is not clamped here; within the expected 0 to 100 range, 25 gives a 90 degree
        // sweep on the next draw.
        if (this.progress != progress) {
            this.progress = progress;
            invalidateSelf();
        }
    }
}
