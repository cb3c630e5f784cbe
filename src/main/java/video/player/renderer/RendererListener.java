package video.player.renderer;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.text.TextRenderer;

import exo.player.wrapper.ExoPlayerHolder;

/**
 * Listens to the renderers that a RendererBuilder makes and passes the decoded video size on to the
 * player they were built for.
 */
public class RendererListener implements MediaCodecVideoTrackRenderer.EventListener,
        MediaCodecAudioTrackRenderer.EventListener, TextRenderer {
    ExoPlayerHolder player;

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        if (player != null) {
            player.onVideoSizeChanged(width, height, unappliedRotationDegrees);
        }
    }
}
