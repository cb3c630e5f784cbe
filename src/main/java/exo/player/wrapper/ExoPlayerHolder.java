package exo.player.wrapper;

import android.view.Surface;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import video.player.renderer.RendererBuilder;
import video.player.renderer.RendererTarget;

/**
 * Owns one ExoPlayer. The content's RendererBuilder builds the renderers, the holder prepares the
 * player with them, hands the video renderer the surface, and passes the player's state, errors
 * and video size on to its listeners.
 */
public class ExoPlayerHolder implements ExoPlayer.Listener, RendererTarget {
    /**
     * Renderer slots as the builders fill them: video, audio, text and one spare.
     */
    private static final int RENDERER_COUNT = 4;
    private static final int TYPE_VIDEO = 0;

    public interface Listener {
        void onStateChanged(int state);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int rotation);
    }

    public final List<Listener> listeners = new CopyOnWriteArrayList<>();
    public final ExoPlayer exoPlayer = ExoPlayer.Factory.newInstance(RENDERER_COUNT);
    public PlayerContent<?> content;
    public RendererBuilder<?> rendererBuilder;
    public int playbackState = ExoPlayer.STATE_IDLE;
    public Surface surface;
    private TrackRenderer[] renderers;
    private boolean prepared;

    public ExoPlayerHolder() {
        exoPlayer.addListener(this);
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        pushSurface();
    }

    /**
     * Drops the renderers built before; the next prepare uses the new ones.
     */
    public void buildRenderers() {
        renderers = null;
        prepared = false;
        rendererBuilder.buildRenderers();
    }

    @Override
    public void setRenderers(TrackRenderer[] renderers) {
        this.renderers = renderers;
    }

    /**
     * Prepares the player once for the renderers built last; later calls for them do nothing.
     */
    public void prepare() {
        if (renderers != null && !prepared) {
            prepared = true;
            exoPlayer.prepare(renderers);
            pushSurface();
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        exoPlayer.setPlayWhenReady(playWhenReady);
    }

    /**
     * Playing again after the end starts over from the beginning.
     */
    public void setPlaying(boolean playing) {
        if (playing && playbackState == ExoPlayer.STATE_ENDED) {
            exoPlayer.seekTo(0);
        }
        exoPlayer.setPlayWhenReady(playing);
    }

    public void onVideoSizeChanged(int width, int height, int rotation) {
        for (Listener listener : listeners) {
            listener.onVideoSizeChanged(width, height, rotation);
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        this.playbackState = playbackState;
        for (Listener listener : listeners) {
            listener.onStateChanged(playbackState);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        for (Listener listener : listeners) {
            listener.onError(error);
        }
    }

    private void pushSurface() {
        if (prepared && renderers[TYPE_VIDEO] != null) {
            exoPlayer.sendMessage(renderers[TYPE_VIDEO], MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
        }
    }
}
