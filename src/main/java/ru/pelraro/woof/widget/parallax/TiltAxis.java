package ru.pelraro.woof.widget.parallax;

/**
 * Maps a tilt angle on one axis to an image shift: the angle range runs linearly over the shift
 * range, angles outside it are held at its ends.
 */
final class TiltAxis {
    private float minAngle;
    private float maxAngle;
    private float offsetRange;

    TiltAxis setAngleRange(float minAngle, float maxAngle) {
        this.minAngle = minAngle;
        this.maxAngle = maxAngle;
        return this;
    }

    /** The widest shift; negative when the image overhangs the view. */
    void setOffsetRange(float offsetRange) {
        this.offsetRange = offsetRange;
    }

    float offsetFor(float angle) {
        float clamped = Math.max(minAngle, Math.min(maxAngle, angle));
        return (clamped - minAngle) / (maxAngle - minAngle) * offsetRange;
    }
}
