/*
 * Gives an ImageView a tilt-driven parallax shift. updateScale runs on every new drawable and on
 * layout changes; it scales the drawable to one and a half times the view in each direction, keeps
 * that as baseMatrix and gives each TiltAxis the overhang in pixels. sensorListener smooths each
 * reading and turns the gravity direction into pitch and roll degrees. The axes map those to
 * offsets, which translate a copy of baseMatrix. The listener is public and is not registered
 * anywhere in this class.
 */
package ru.pelraro.woof.widget.parallax;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.ImageView;

/**
 * Image view which shifts its image according to the device tilt to create a parallax effect.
 * <p>
 * Note, we ignore accelerometer accuracy here, as this is only a parallax shift, not a real
 * compass.
 */
@SuppressLint("AppCompatCustomView")
public class ParallaxImageView extends ImageView {

    public boolean parallaxEnabled;

    /**
     * Both ranges match what atan2 returns with a non-negative second argument, which is how pitch
     * and roll are computed below.
     */
    public final TiltAxis pitchAxis = new TiltAxis().setAngleRange(-90f, 90f);
    public final TiltAxis rollAxis = new TiltAxis().setAngleRange(-90f, 90f);

    public final SensorManager sensorManager;

    /**
     * Filtered reading carried between events; it starts at zero.
     */
    private final float[] sensorValues = new float[3];
    private final Matrix tiltMatrix = new Matrix();
    private final Matrix baseMatrix = new Matrix();

    public final SensorEventListener sensorListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Low-pass filter keeping 80% of the old value: starting from 0, two readings of 9.8
            // give 1.96 and then 3.53.
            final float coeff = 0.8f;
            sensorValues[0] = sensorValues[0] * coeff + event.values[0] * (1.0f - coeff);
            sensorValues[1] = sensorValues[1] * coeff + event.values[1] * (1.0f - coeff);
            sensorValues[2] = sensorValues[2] * coeff + event.values[2] * (1.0f - coeff);
            float gx = sensorValues[0], gy = sensorValues[1], gz = sensorValues[2];

            // normalize the filtered vector if it is non-zero
            final float norm_Of_g = (float)Math.sqrt(gx * gx + gy * gy + gz * gz);
            // Before any reading the vector is zero, and skipping the division avoids NaN.
            if (norm_Of_g != 0) {
                gx /= norm_Of_g;
                gy /= norm_Of_g;
                gz /= norm_Of_g;
            }

            // pitch angle in degrees
            float pitch = (float) Math.sqrt(gx * gx + gz * gz);
            if (pitch != 0) {
                // For the unit vector (0, 0.5, 0.866) this is atan2(0.5, 0.866), which is 30
                // degrees.
                pitch = (float) (Math.atan2(gy, pitch) * 180 / Math.PI);
            }
            // roll angle in degrees
            float roll = (float) Math.sqrt(gy * gy + gz * gz);
            if (roll != 0) {
                roll = (float) (Math.atan2(gx, roll) * 180 / Math.PI);
            }

            // in portrait orientation - swap pitch and roll
            if (getWidth() < getHeight()) {
                float t = roll;
                roll = pitch;
                pitch = t;
            }

            // Starting from baseMatrix on each event keeps translations from piling up across
            // events.
            tiltMatrix.set(baseMatrix);

            pitch = pitchAxis.offsetFor(pitch);
            roll = rollAxis.offsetFor(roll);

            tiltMatrix.postTranslate(pitch, roll);
            setImageMatrix(tiltMatrix);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {
            // nop
        }
    };

    public ParallaxImageView(Context context) {
        super(context, null, 0);

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateScale();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            updateScale();
        }
    }

    private void updateScale() {
        final Drawable drawable = getDrawable();
        if (drawable != null) {
            final int w = getWidth();
            final int h = getHeight();
            if (w * h != 0) {
                final int dw = drawable.getIntrinsicWidth();
                final int dh = drawable.getIntrinsicHeight();

                // With a 100x200 view and a 50x50 drawable, sx is 3 and sy is 6, so the image
                // covers 150x300 and the offset ranges are -50 and -100.
                final float scale = 1.5f;
                final float sx = w * scale / dw;
                final float sy = h * scale / dh;

                pitchAxis.setOffsetRange(w - dw * sx);
                rollAxis.setOffsetRange(h - dh * sy);

                baseMatrix.setScale(sx, sy);
                tiltMatrix.set(baseMatrix);

                // MATRIX is needed for the view to draw with the image matrix set here and in the
                // listener.
                setScaleType(ScaleType.MATRIX);
                setImageMatrix(baseMatrix);
            }
        }
    }
}
