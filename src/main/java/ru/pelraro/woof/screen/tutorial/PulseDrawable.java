/*
 * Draws two translucent concentric circles centred in the bounds, and their radii grow and shrink
 * without end. The constructor builds an AnimatorSet of two ObjectAnimators. These drive the
 * radius field through RADIUS_PROPERTY, whose setValue writes the field and calls invalidateSelf
 * so that draw runs again with the new value. start, stop and isRunning pass the Animatable calls
 * on to that set.
 */
package ru.pelraro.woof.screen.tutorial;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.FloatProperty;
import android.view.animation.AccelerateDecelerateInterpolator;

final class PulseDrawable extends Drawable implements Animatable {

  private final AnimatorSet animatorSet;
  private final float minRadius;
  /**
   * Written by RADIUS_PROPERTY on each animation frame and package-visible so the property can
   * reach it. It is 0 until the first frame. Drawing before start therefore gives a midRadius of
   * -minRadius and circles of minRadius/2 and 0.
   */
  float radius;
  private final Paint paint;

  PulseDrawable(float minRadius, float maxRadius, int color) {
    this.minRadius = minRadius;

    animatorSet = new AnimatorSet();
    AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();

    ObjectAnimator pulseOut =
        ObjectAnimator.ofFloat(this, RADIUS_PROPERTY, minRadius, maxRadius).setDuration(500L);
    pulseOut.setInterpolator(interpolator);
    // With REVERSE, each repeat runs the range backwards, so this animator sweeps min to max and
    // back to min every 1000 ms.
    pulseOut.setRepeatCount(ValueAnimator.INFINITE);
    pulseOut.setRepeatMode(ValueAnimator.REVERSE);

    ObjectAnimator pluseIn =
        ObjectAnimator.ofFloat(this, RADIUS_PROPERTY, maxRadius, minRadius).setDuration(500);
    pluseIn.setInterpolator(interpolator);
    pluseIn.setRepeatCount(ValueAnimator.INFINITE);
    pluseIn.setRepeatMode(ValueAnimator.REVERSE);

    animatorSet.playSequentially(pulseOut, pluseIn);

    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // Alpha 51 of 255 sets the fill to 20% opacity, replacing whatever alpha the given colour had.
    paint.setColor(android.support.v4.graphics.ColorUtils.setAlphaComponent(color, 51));
  }

  @Override
  public void start() {
    animatorSet.start();
  }

  @Override
  public void stop() {
    animatorSet.end();
  }

  @Override
  public boolean isRunning() {
    return animatorSet.isRunning();
  }

  @Override
  public void draw(Canvas canvas) {
    Rect bounds = getBounds();
    // midRadius is how far the pulse has grown past minRadius. The inner circle covers half of
    // that growth and the outer circle all of it. With minRadius 10 and radius 30, circles of 20
    // and 30 are drawn, and the inner area is painted twice so it looks denser.
    float midRadius = radius - minRadius;
    // Integer division sets the centre, so a width of 101 puts it at x = 50.
    canvas.drawCircle(bounds.width() / 2, bounds.height() / 2, minRadius + midRadius / 2, paint);
    canvas.drawCircle(bounds.width() / 2, bounds.height() / 2, minRadius + midRadius, paint);
  }

  @Override
  public void setAlpha(int alpha) {
    paint.setAlpha(alpha);
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {
    paint.setColorFilter(colorFilter);
  }

  @Override
  public int getOpacity() {
    // The paint is semi-transparent and nothing outside the circles is painted, so the result can
    // never be opaque.
    return PixelFormat.TRANSLUCENT;
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  @Override
  public void getOutline(Outline outline) {
    // An outline with alpha 0 casts no elevation shadow for a view backed by this drawable.
    outline.setAlpha(0f);
  }

  @SuppressLint("NewApi")
  private static final FloatProperty<PulseDrawable> RADIUS_PROPERTY =
      new FloatProperty<PulseDrawable>("radius") {
        @Override
        public Float get(PulseDrawable drawable) {
          return drawable.radius;
        }

        @Override
        public void setValue(PulseDrawable drawable, float v) {
          // Invalidating after every write makes each animated value reach the screen.
          drawable.radius = v;
          drawable.invalidateSelf();
        }
      };
}
