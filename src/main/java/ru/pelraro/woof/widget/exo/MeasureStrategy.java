package ru.pelraro.woof.widget.exo;

/**
 * Decides the view's size; getWidth and getHeight are read after measure().
 */
public interface MeasureStrategy {
    void measure(int widthMeasureSpec, int heightMeasureSpec);

    int getWidth();

    int getHeight();

    /**
     * @return true if the view has to be laid out again
     */
    boolean setVideoSize(int videoWidth, int videoHeight);
}
