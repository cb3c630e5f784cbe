/*
 * Sizes a VideoView so the rotated video keeps its aspect ratio within the parent's measure specs.
 * It then builds a transform matrix that rotates about the centre and scales the frame to cover
 * the chosen size. setVideoSize records the source size and reports whether it changed. measure
 * computes layoutWidth and layoutHeight, which getWidth and getHeight return, and applies the
 * matrix. Until a non-zero video size is set, measure only records default sizes. Later measures
 * cap the size at the previous layout size, except on axes whose spec is EXACTLY.
 */
package ru.pelraro.woof.editor;

import android.graphics.Matrix;
import android.view.View;

import ru.pelraro.woof.widget.exo.MeasureStrategy;
import ru.pelraro.woof.widget.exo.VideoView;

public final class VideoMeasureStrategy implements MeasureStrategy {

    private final VideoView videoView;
    public int videoWidth;
    public int videoHeight;
    private int rotation;

    /**
     * Zero means not yet measured. The first measure fills both from the defaults.
     */
    private int layoutWidth = 0;
    private int layoutHeight = 0;
    private int defaultWidth;
    private int defaultHeight;
    private int measureWidthSpec;
    private int measureHeightSpec;

    public VideoMeasureStrategy(VideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public boolean setVideoSize(int width, int height) {
        // Example: 1920x1080 after 0x0 returns true, and the same size again returns false.
        boolean changedVideoSize = width != videoWidth || height != videoHeight;
        videoWidth = width;
        videoHeight = height;
        return changedVideoSize;
    }

    @Override
    public void measure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        measureWidthSpec = widthMeasureSpec;
        measureHeightSpec = heightMeasureSpec;
        // View.getDefaultSize gives the spec size for AT_MOST and EXACTLY, and the video size for
        // UNSPECIFIED.
        if (layoutWidth == 0 && layoutHeight == 0) {
            // use default values
            defaultWidth = View.getDefaultSize(videoWidth, widthMeasureSpec);
            defaultHeight = View.getDefaultSize(videoHeight, heightMeasureSpec);
            layoutWidth = defaultWidth;
            layoutHeight = defaultHeight;
        }
        // Without a video size the aspect ratio would divide by zero. So nothing else is computed
        // and the view's transform is left as it was.
        if (videoWidth == 0 || videoHeight == 0){
            return;
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        // mapVectors applies only the rotation, with no translation. At 90 degrees (w, h) becomes
        // (-h, w), hence the absolute values taken below.
        float[] vectors = {videoWidth, videoHeight};
        matrix.mapVectors(vectors);
        float absWidth = Math.abs(vectors[0]);
        float absHeight = Math.abs(vectors[1]);
        // Any mode other than EXACTLY, including AT_MOST, counts as free to adjust.
        boolean widthUnspecified = View.MeasureSpec.getMode(measureWidthSpec) != View.MeasureSpec.EXACTLY;
        boolean heightUnspecified = View.MeasureSpec.getMode(measureHeightSpec) != View.MeasureSpec.EXACTLY;

        float aspectRatio = absWidth / absHeight;
        width = resolveSize((int) absWidth, layoutWidth, measureWidthSpec);
        height = resolveSize((int) absHeight, layoutHeight, measureHeightSpec);

        boolean fits = false;

        // Example: a 1920x1080 video with width EXACTLY 1000 and height AT_MOST 1000 starts at
        // 1000x1000. The ratio 1.0 misses 1.778 and width is fixed, so height is tried instead.
        // 1000 / 1.778 gives 562, which fits under 1000, so the result is 1000x562.
        if (Math.abs((float) width / height - aspectRatio) > 0.001) {
            // try adjusting width to maintain video aspect
            if (widthUnspecified) {
                int adjusted = (int) (height * aspectRatio);
                if (!heightUnspecified) {
                    width = resolveSize(adjusted, layoutWidth, measureWidthSpec);
                }
                if (adjusted <= width) {
                    width = adjusted;
                    fits = true;
                }
            }

            // try adjusting height to maintain video aspect
            if (!fits && heightUnspecified) {
                int adjusted = (int) (width / aspectRatio);
                if (!widthUnspecified) {
                    height = resolveSize(adjusted, layoutHeight, measureHeightSpec);
                }
                if (adjusted <= height) {
                    height = adjusted;
                }
            }
        }

        // The result is stored only once both defaults are non-zero. Otherwise the layout size
        // stays as it was.
        if (layoutHeight != 0 && layoutWidth != 0) {
            layoutWidth = width;
            layoutHeight = height;
        }

        matrix.reset();
        // scaleX and scaleY undo the ratio between video size and layout size. scale then applies
        // the larger fit ratio so the rotated frame covers the layout on both axes, all about the
        // layout centre. Example: 1920x1080 in 1000x562 gives max(0.5208, 0.5204) = 0.5208.
        matrix.postRotate(rotation, layoutWidth / 2f, layoutHeight / 2f);
        float scaleX = videoWidth / (float) layoutWidth;
        float scaleY = videoHeight / (float) layoutHeight;
        float scale = Math.max(layoutWidth / absWidth, layoutHeight / absHeight);
        matrix.preScale(scaleX * scale, scaleY * scale, layoutWidth / 2f, layoutHeight / 2f);

        videoView.setTransform(matrix);
        videoView.requestLayout();
    }

    /**
     * Unlike View.resolveSize, viewSize caps the result for UNSPECIFIED and AT_MOST, and AT_MOST
     * takes the larger of desired and the spec size before that cap. Any other mode returns
     * desired. Example: desired 1080, viewSize 1000 and AT_MOST 800 give min(1080, 1000) = 1000.
     */
    private static int resolveSize(int desired, int viewSize, int measureSpec) {
        int result = desired;
        final int specMode = View.MeasureSpec.getMode(measureSpec);
        final int specSize =  View.MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case View.MeasureSpec.UNSPECIFIED:
                /* Parent says we can be as big as we want. Just don't be larger
                 * than max size imposed on ourselves.
                 */
                result = Math.min(desired, viewSize);
                break;

            case View.MeasureSpec.AT_MOST:
                result = Math.min(Math.max(desired, specSize), viewSize);
                break;

            case View.MeasureSpec.EXACTLY:
                // Parent says we are a specific size. Tough luck.
                result = specSize;
                break;
        }
        return result;
    }

    @Override
    public int getWidth() {
        return layoutWidth;
    }

    @Override
    public int getHeight() {
        return layoutHeight;
    }
}
