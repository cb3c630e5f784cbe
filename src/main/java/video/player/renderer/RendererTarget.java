package video.player.renderer;

import com.google.android.exoplayer.TrackRenderer;

/**
 * Takes the renderers that a RendererBuilder built, one slot per track type.
 */
public interface RendererTarget {
    void setRenderers(TrackRenderer[] renderers);
}
