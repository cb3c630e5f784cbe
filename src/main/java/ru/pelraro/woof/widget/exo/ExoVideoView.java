/*
 * A TextureView that renders video through an ExoPlayerHolder and exposes MediaController playback
 * controls over it. setContent creates the holder lazily, routes its state, error and video-size
 * callbacks to the PlayerListener, and attaches the Surface built from the view's SurfaceTexture.
 * Whichever comes second, the texture or the player, does the attaching. onMeasure asks the
 * MeasureStrategy for the view size, which must be set before the first layout, then builds a
 * texture transform from the last reported video size, rotation and scale mode. Attaching to a
 * window re-applies the stored content and detaching releases the player, so content survives a
 * detach and reattach.
 */
package ru.pelraro.woof.widget.exo;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.support.annotation.IntDef;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.widget.MediaController;

import com.media.player.PlayerRegistry;

import exo.player.wrapper.ExoPlayerHolder;
import exo.player.wrapper.PlayerContent;

public class ExoVideoView extends TextureView implements MediaController.MediaPlayerControl {
    /**
     * A single shared no-op listener keeps listener non-null, so the player callbacks can call it
     * without checks.
     */
    private static final PlayerListener defaultListener = new NoOpPlayerListener();
    private final RectF videoRect = new RectF();
    private final Matrix transformMatrix = new Matrix();
    /**
     * Must be set before the first measure: onMeasure throws without it outside edit mode, and
     * onVideoSizeChanged calls it directly.
     */
    MeasureStrategy measureStrategy;
    /**
     * Null while there is no content and after releasePlayer; every control method checks it
     * before use.
     */
    public ExoPlayerHolder player;
    PlayerListener listener = defaultListener;
    private Surface surface;
    @ScaleMode
    private int scaleMode = ScaleMode.FIT;
    /**
     * Kept across detach so onAttachedToWindow can rebuild the player from it.
     */
    private PlayerContent<?> content;
    /**
     * Together with rotation, written by onVideoSizeChanged. They stay 0 until the first report,
     * which makes onMeasure scale the picture to nothing.
     */
    int videoWidth;
    int videoHeight;
    int rotation;
    /**
     * Cached lazily by getAudioSessionId; 0 means not yet obtained.
     */
    private int audioSessionId;

    public ExoVideoView(Context context) {
        super(context);
        init();
    }

    public ExoVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExoVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public final void onSurfaceTextureAvailable(final SurfaceTexture surface, final int width,
                                                        final int height) {
                // Frees any previous Surface before wrapping the new texture, so only one Surface
                // is held at a time.
                if (ExoVideoView.this.surface != null) {
                    ExoVideoView.this.surface.release();
                }

                ExoVideoView.this.surface = new Surface(surface);

                // If no player exists yet, setContent attaches this surface when it creates one.
                if (player != null) {
                    player.setSurface(ExoVideoView.this.surface);
                }
            }

            @Override
            public final void onSurfaceTextureSizeChanged(final SurfaceTexture surface,
                                                          final int width, final int height) {
                if (player != null) {
                    player.prepare();
                }
            }

            @Override
            public final boolean onSurfaceTextureDestroyed(final SurfaceTexture surface) {
                // Releases and clears the view's Surface and then detaches the player, so neither
                // keeps the destroyed texture.
                if (ExoVideoView.this.surface != null) {
                    ExoVideoView.this.surface.release();
                    ExoVideoView.this.surface = null;
                }
                if (player != null) {
                    player.setSurface(null);
                }

                // Returning true lets the framework release the SurfaceTexture itself.
                return true;
            }

            @Override
            public final void onSurfaceTextureUpdated(final SurfaceTexture surface) {
            }
        });
    }

    public void setMeasureStrategy(final MeasureStrategy measureStrategy) {
        this.measureStrategy = measureStrategy;
    }

    public void setScaleMode(@ScaleMode final int scaleMode) {
        this.scaleMode = scaleMode;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // A missing strategy is tolerated only in the layout editor preview, where plain
        // TextureView measuring runs.
        if (measureStrategy == null) {
            if (isInEditMode()) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }

            throw new IllegalStateException("You should set a measure strategy");
        }

        measureStrategy.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measureStrategy.getWidth(), measureStrategy.getHeight());

        // The view's center is the pivot for every rotate and scale below, so the picture stays
        // centered.
        final float centerX = measureStrategy.getWidth() / 2f;
        final float centerY = measureStrategy.getHeight() / 2f;

        // With no video size yet, scaling by 0 about the center hides the texture content instead
        // of showing it stretched.
        if (videoWidth == 0 || videoHeight == 0) {
            transformMatrix.reset();
            transformMatrix.postScale(0, 0, centerX, centerY);
            setTransform(transformMatrix);
            return;
        }

        // TextureView stretches the frame to fill the view, and these factors describe that
        // stretch. For a 1080x1920 view and a 1920x1080 video, scaleVideoX is 0.5625 and
        // scaleVideoY is about 1.778.
        final float scaleVideoX = measureStrategy.getWidth() / (float) videoWidth;
        final float scaleVideoY = measureStrategy.getHeight() / (float) videoHeight;

        videoRect.set(0, 0, videoWidth, videoHeight);
        transformMatrix.reset();
        // The rect is mapped through the rotation alone, before preScale, to get the rotated
        // bounding box. At 90 degrees, 1920x1080 becomes 1080x1920. preScale then runs first on
        // each point, undoing the stretch so the content is back to its native pixel size before
        // it is rotated.
        transformMatrix.postRotate(rotation, centerX, centerY);
        transformMatrix.mapRect(videoRect);
        transformMatrix.preScale(1 / scaleVideoX, 1 / scaleVideoY, centerX, centerY);

        // These factors fit the rotated box into the view. Example: 1080x1920 view, 1920x1080
        // video, rotation 0 gives rectScaleX 0.5625 and rectScaleY about 1.778. FIT takes 0.5625,
        // giving 1080x607.5 letterboxed. CROP takes 1.778, giving about 3413x1920 cut off at the
        // sides.
        final float rectScaleX = measureStrategy.getWidth() / videoRect.width();
        final float rectScaleY = measureStrategy.getHeight() / videoRect.height();

        final float scale;

        switch (scaleMode) {
            case ScaleMode.CROP:
                scale = Math.max(rectScaleX, rectScaleY);
                break;

            case ScaleMode.FIT:
                scale = Math.min(rectScaleX, rectScaleY);
                break;

            default:
                // Any value other than the two ScaleMode constants fails here, during layout
                // rather than in setScaleMode.
                throw new UnsupportedOperationException();
        }


        // One uniform scale about the center keeps the video's aspect ratio.
        transformMatrix.postScale(scale, scale, centerX, centerY);
        setTransform(transformMatrix);
    }

    /**
     * A null content releases the player. A non-null one reuses or creates the holder, then
     * rebinds the renderers and prepares again on every call, including the repeat call from
     * onAttachedToWindow with the same content.
     */
    public void setContent(final PlayerContent<?> content) {
        this.content = content;

        if (content == null) {
            releasePlayer();
        } else {
            if (player == null) {
                player = new ExoPlayerHolder();
                // Each creation is reported to the registry and paired with onPlayerReleased in
                // releasePlayer.
                PlayerRegistry.onPlayerCreated();
                // The listener is added only when a holder is created, so reusing the holder for
                // new content does not stack duplicate listeners.
                player.listeners.add(new ExoPlayerHolder.Listener() {
                    @Override
                    public final void onStateChanged(final int state) {
                        // Only states 1, 4 and 5 reach the PlayerListener; 2, 3 and any other
                        // value are ignored.
                        switch (state) {
                            case 1:
                                listener.onLoading();
                                break;
                            case 2:
                            case 3:
                                break;
                            case 4:
                                listener.onReady();
                                break;
                            case 5:
                                listener.onCompletion();
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public final void onError(final Exception e) {
                        // Errors whose message contains "Unable to connect to" are only logged and
                        // not forwarded; an error with a null message is forwarded.
                        if (e.getMessage() == null || !e.getMessage().contains("Unable to connect to")) {
                            listener.onError();
                        }
                        Log.d("ExoVideoView", "onError", e);
                    }

                    @Override
                    public final void onVideoSizeChanged(final int width, final int height, final int rotation) {
                        // The strategy's return value is ignored and a layout is always requested,
                        // because onMeasure's transform depends on the video size and rotation
                        // even when the view size stays the same.
                        measureStrategy.setVideoSize(width, height);
                        videoWidth = width;
                        videoHeight = height;
                        ExoVideoView.this.rotation = rotation;
                        requestLayout();
                    }
                });

                // Attaches the surface if the texture is already available; otherwise
                // onSurfaceTextureAvailable does it later.
                if (surface != null) {
                    player.setSurface(surface);
                }
            }

            // The holder and the content's renderer builder are pointed at each other before
            // buildRenderers and prepare run.
            player.content = content;
            player.rendererBuilder = content.rendererBuilder;
            player.rendererBuilder.player = player;
            player.buildRenderers();
            player.prepare();
        }
    }

    /**
     * Only sets play-when-ready to true; does nothing if there is no player.
     */
    public final void setPlayWhenReady() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Rebuilds the player from the content kept across detach; a null content leads to
        // releasePlayer, which does nothing when no player exists.
        setContent(content);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Only the player is dropped; content stays, so the next attach recreates playback.
        releasePlayer();
    }

    private void releasePlayer() {
        if (player != null) {
            // The holder's state and surface fields are reset before its inner player is released.
            // The holder is then discarded, so the next setContent builds a fresh one with its own
            // listener.
            player.playbackState = 1;
            player.surface = null;
            player.exoPlayer.release();
            PlayerRegistry.onPlayerReleased();
            player = null;
        }
    }

    /**
     * Set player listener
     * @param listener - callback for player events
     */
    public void setListener(PlayerListener listener) {
        // Passing null restores the shared no-op listener instead of storing null.
        if(listener == null){
            this.listener = defaultListener;
        } else {
            this.listener = listener;
        }
    }

    @Override
    public void start() {
        if (player != null) {
            player.setPlaying(true);
        }
    }

    @Override
    public void pause() {
        if (player != null) {
            player.setPlaying(false);
        }
    }

    @Override
    public int getDuration() {
        // Returns -1 without a player; otherwise the long duration is cast to int.
        return player == null ? -1 : (int) player.exoPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return player == null ? 0 : (int) player.exoPlayer.getCurrentPosition();
    }

    @Override
    public void seekTo(final int millis) {
        if (player != null) {
            player.exoPlayer.seekTo(millis);
        }
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.exoPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return player == null ? 0 : player.exoPlayer.getBufferedPercentage();
    }

    /**
     * Pause and both seek directions are reported as available whenever a player exists, whatever
     * its state.
     */
    @Override
    public boolean canPause() {
        return player != null;
    }

    @Override
    public boolean canSeekBackward() {
        return player != null;
    }

    @Override
    public boolean canSeekForward() {
        return player != null;
    }

    @Override
    public int getAudioSessionId() {
        // Creates a throwaway MediaPlayer only to read a session id, then caches that id for later
        // calls.
        if (audioSessionId == 0) {
            final MediaPlayer mediaPlayer = new MediaPlayer();
            audioSessionId = mediaPlayer.getAudioSessionId();
            mediaPlayer.release();
        }

        return audioSessionId;
    }

    /**
     * Limits setScaleMode to CROP and FIT, the only two values onMeasure handles.
     */
    @IntDef({ScaleMode.CROP, ScaleMode.FIT})
    public @interface ScaleMode {
        int CROP = 1;
        int FIT = 2;
    }
}
