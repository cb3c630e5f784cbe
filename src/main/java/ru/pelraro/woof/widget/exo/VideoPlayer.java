/*
 * Combines MediaController playback controls with source, measure-strategy and listener setup plus
 * an explicit destroy, as one contract for video player views.
 */
package ru.pelraro.woof.widget.exo;

import android.widget.MediaController;

public interface VideoPlayer extends MediaController.MediaPlayerControl {
    void setMeasureStrategy(MeasureStrategy strategy);

    void setSource(final String src);

    void setListener(PlayerListener playerListener);

    String getSource();

    void destroy();
}
