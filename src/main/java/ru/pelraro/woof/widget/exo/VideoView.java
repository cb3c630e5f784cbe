/*
 * A TextureView that plays a URI or a file descriptor through android.media.MediaPlayer, tracked
 * by currentState and targetState. As the code sets them, the states are 0 idle, 1 preparing, 2
 * prepared, 3 playing, 4 paused, 5 completed and -1 error. openVideo runs only once both a source
 * and a SurfaceTexture exist, so setting the source and the texture becoming available may happen
 * in either order. targetState records what the caller asked for with start or pause before
 * preparation ends, and seeks made too early wait in seekWhenPrepared; onPrepared and
 * onSurfaceTextureAvailable act on both. The caller's MediaPlayer listeners are wrapped by
 * internal ones that update state first, and destroying the texture releases the player and its
 * Surface.
 */
package ru.pelraro.woof.widget.exo;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.widget.MediaController;

import java.io.FileDescriptor;
import java.io.IOException;

public class VideoView extends TextureView implements MediaController.MediaPlayerControl {
    private String TAG = "VideoView";
    /**
     * currentState is what the player has reached. targetState, on the next line, is what the
     * caller last requested and survives release, so a reopened player resumes a requested play.
     */
    private int currentState = 0;
    private int targetState = 0;
    /**
     * 0 also means no pending seek, so a request to seek to 0 before prepare leaves nothing
     * pending.
     */
    private int seekWhenPrepared;  // recording the seek position while preparing

    /**
     * Non-null from openVideo until release; after a failed open it stays set with state -1.
     */
    private MediaPlayer mediaPlayer = null;

    /**
     * Only one source is kept at a time; each setter clears the other.
     */
    private Uri videoUri;
    private FileDescriptor videoFileDescriptor;
    private MeasureStrategy measureStrategy;

    // All the stuff we need for playing and showing a video
    private SurfaceTexture surfaceTexture = null;
    /**
     * Wraps surfaceTexture. It is created once in openVideo, reused when the video is reopened,
     * and released only when the texture is destroyed.
     */
    private Surface surface = null;

    /**
     * The last value from the buffering callback; openVideo resets it to 0 for each new player.
     */
    private int bufferPercentage;

    private boolean muted;
    /**
     * After the first open, each new MediaPlayer is put into this same session.
     */
    private int audioSessionId;
    private boolean requestAudioFocus = true;

    private MediaPlayer.OnCompletionListener userCompletionListener;
    private MediaPlayer.OnPreparedListener userPreparedListener;
    private MediaPlayer.OnErrorListener userErrorListener;
    private MediaPlayer.OnInfoListener userInfoListener;

    /**
     * These three flags are set true in onPrepared, and release does not clear them.
     */
    private boolean canPauseFlag;
    private boolean canSeekBackwardFlag;
    private boolean canSeekForwardFlag;

    MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener =
            new MediaPlayer.OnVideoSizeChangedListener() {
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    // The player's own getVideoWidth and getVideoHeight are used instead of the
                    // callback arguments, and a layout is requested only when the strategy asks
                    // for one.
                    if (measureStrategy.setVideoSize(mp.getVideoWidth(), mp.getVideoHeight())) {
                        requestLayout();
                    }
                }
            };

    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer mp) {
            currentState = 2;
            // Seeking and pausing are reported as possible only from the first successful prepare
            // onward.
            canPauseFlag = canSeekBackwardFlag = canSeekForwardFlag = true;

            if (userPreparedListener != null) {
                // The caller's listener receives the mediaPlayer field rather than mp, and runs
                // before the size update and any pending seek or start.
                userPreparedListener.onPrepared(mediaPlayer);
            }

            if (measureStrategy.setVideoSize(mp.getVideoWidth(), mp.getVideoHeight())) {
                requestLayout();
            }

            int seekToPosition = seekWhenPrepared;  // seekWhenPrepared may be changed after seekTo() call
            // Because the state is now 2, seekTo applies the seek immediately and clears
            // seekWhenPrepared.
            if (seekToPosition != 0) {
                seekTo(seekToPosition);
            }

            // Starts automatically only if start() was called before preparation finished and
            // pause() was not called after it.
            if (targetState == 3) {
                start();
            }
        }
    };

    private MediaPlayer.OnCompletionListener completionListener =
            new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    // targetState also becomes 5, so a later texture availability does not restart
                    // playback.
                    currentState = 5;
                    targetState = 5;

                    if (userCompletionListener != null) {
                        userCompletionListener.onCompletion(mediaPlayer);
                    }

                }
            };

    private MediaPlayer.OnInfoListener infoListener =
            new MediaPlayer.OnInfoListener() {
                public boolean onInfo(MediaPlayer mp, int arg1, int arg2) {

                    if (userInfoListener != null) {
                        userInfoListener.onInfo(mp, arg1, arg2);
                    }

                    // Always reports the info as handled, whatever the caller's listener does with
                    // it.
                    return true;
                }
            };

    private MediaPlayer.OnErrorListener errorListener =
            new MediaPlayer.OnErrorListener() {
                public boolean onError(MediaPlayer mp, int frameworkErr, int implErr) {
                    Log.d(TAG, "Error: " + frameworkErr + "," + implErr);
                    currentState = -1;
                    targetState = -1;

                    // If no caller error listener exists or it returns false, the error is
                    // reported as completion to the caller's completion listener, but only while
                    // the view is attached to a window. Returning true keeps MediaPlayer from
                    // calling its own completion listener after the error.
                    if (userErrorListener == null || !userErrorListener.onError(mediaPlayer, frameworkErr, implErr)) {
                        if (getWindowToken() != null) {
                            if (userCompletionListener != null) {
                                userCompletionListener.onCompletion(mediaPlayer);
                            }
                        }
                    }

                    return true;
                }
            };

    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener =
            new MediaPlayer.OnBufferingUpdateListener() {
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    bufferPercentage = percent;
                }
            };

    TextureView.SurfaceTextureListener surfaceTextureListener =
            new SurfaceTextureListener() {
                public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
                    // The texture is stored first because openVideo does nothing without it.
                    surfaceTexture = st;
                    openVideo();

                    // After openVideo the new player is in state 1, so seekTo here only stores the
                    // position and start only sets the target; both take effect in onPrepared.
                    // Without a source, mediaPlayer may be null and this is skipped.
                    boolean isValidState = (targetState == 3);

                    if (mediaPlayer != null && isValidState) {
                        if (seekWhenPrepared != 0) {
                            seekTo(seekWhenPrepared);
                        }
                        start();
                    }
                }

                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int w, int h) { }

                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    // The player is released before the Surface it renders into.
                    release();

                    // after releasing media player object we have to release owned surface object
                    if (VideoView.this.surface != null) {
                        VideoView.this.surface.release();
                        VideoView.this.surface = null;
                    }

                    // With the texture cleared, openVideo does nothing until a new texture
                    // arrives.
                    surfaceTexture = null;

                    // Returning true lets the framework release the SurfaceTexture.
                    return true;

                }

                public void onSurfaceTextureUpdated(SurfaceTexture surface) { }
            };

    /**
     * The one- and two-argument constructors chain here, so the texture listener is registered
     * once on every path.
     */
    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Listen for surface changes
        setSurfaceTextureListener(surfaceTextureListener);

        currentState = 0;
        targetState = 0;
    }

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setMeasureStrategy(final MeasureStrategy measureStrategy) {
        this.measureStrategy = measureStrategy;
    }

    public void setRequestAudioFocus(boolean requestAudioFocus) {
        this.requestAudioFocus = requestAudioFocus;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Throws at the first measure when no strategy has been set, including in layout previews.
        if (measureStrategy == null) {
            throw new IllegalStateException("You should set a measure strategy");
        } else {
            measureStrategy.measure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(measureStrategy.getWidth(), measureStrategy.getHeight());
        }
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return VideoView.class.getName();
    }

    public void setVideoPath(String path) {
        // A null path clears the URI through setVideoURI(null).
        setVideoURI(path == null ? null : Uri.parse(path));
    }

    /**
     * Setting null over null and setting an equal URI are ignored. A new or null URI clears the
     * file descriptor and any pending seek, then reopens.
     */
    public void setVideoURI(Uri uri) {
        if (videoUri != null || uri != null) {
            if (videoUri == null || !videoUri.equals(uri)) {
                videoFileDescriptor = null;
                videoUri = uri;
                seekWhenPrepared = 0;
                openVideo();
                requestLayout();
                invalidate();
            }
        }
    }

    /**
     * Unlike the URI setter, passing the same descriptor again still reopens; only null over null
     * is ignored.
     */
    public void setVideoFileDescriptor(FileDescriptor fileDescriptor) {
        if (videoFileDescriptor != null || fileDescriptor != null) {
            videoFileDescriptor = fileDescriptor;
            videoUri = null;
            seekWhenPrepared = 0;
            openVideo();
            requestLayout();
            invalidate();
        }
    }

    private void openVideo() {
        // Does nothing without both a source and a texture; the texture callback or a later setter
        // calls it again.
        if ((videoFileDescriptor != null || videoUri != null) && surfaceTexture != null) {
            // Releasing first ensures at most one MediaPlayer exists at a time.
            release();

            if (requestAudioFocus) {
                AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                // Focus is requested with no change listener, so focus loss is not handled here;
                // release abandons it the same way.
                am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }

            try {
                mediaPlayer = new MediaPlayer();

                if (muted) {
                    // mediaPlayer is already assigned, so setVolume applies to the new player.
                    setVolume(0);
                }

                final Context context = getContext();

                // An id already obtained, by an earlier open or by getAudioSessionId, is applied
                // to this player; otherwise this player's own id is stored for later ones.
                if (audioSessionId != 0) {
                    mediaPlayer.setAudioSessionId(audioSessionId);
                } else {
                    audioSessionId = mediaPlayer.getAudioSessionId();
                }

                mediaPlayer.setOnPreparedListener(preparedListener);
                mediaPlayer.setOnVideoSizeChangedListener(videoSizeChangedListener);
                mediaPlayer.setOnCompletionListener(completionListener);
                mediaPlayer.setOnErrorListener(errorListener);
                mediaPlayer.setOnInfoListener(infoListener);
                mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
                bufferPercentage = 0;

                if (videoUri != null) {
                    mediaPlayer.setDataSource(context, videoUri);
                } else {
                    mediaPlayer.setDataSource(videoFileDescriptor);
                }

                // An existing Surface is reused because it wraps the same texture.
                if (VideoView.this.surface == null && surfaceTexture != null) {
                    VideoView.this.surface = new Surface(surfaceTexture);
                }

                mediaPlayer.setSurface(VideoView.this.surface);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                // we don't set the target state here either, but preserve the
                // target state that was there before.
                mediaPlayer.prepareAsync();

                // Now we just wait for the callback to be called
                currentState = 1;
            } catch (IOException | IllegalArgumentException e) {
                Log.w(TAG, "Unable to open content: " + videoUri, e);
                // The error listener is invoked directly, so a failed open reaches the caller the
                // same way as an asynchronous error.
                currentState = -1;
                targetState = -1;
                errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        userPreparedListener = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        userCompletionListener = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        userErrorListener = l;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        userInfoListener = l;
    }

    private void release() {
        if (mediaPlayer != null) {
            // reset runs before release, and currentState goes back to 0 while targetState is
            // kept.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = 0;
            AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            // Focus is abandoned only when a player was actually released.
            am.abandonAudioFocus(null);
        }
    }


    public void start() {
        // Works immediately only in states 2 to 5; otherwise it just records the request, which
        // onPrepared carries out.
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = 3;
        }
        targetState = 3;
    }

    public void pause() {
        if (isInPlaybackState()) {
            // Pauses only if actually playing, but the target is set to 4 regardless, so a pending
            // auto-start in onPrepared is cancelled.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                currentState = 4;
            }
        }
        targetState = 4;
    }


    public int getDuration() {
        // Returns -1 until prepared or after an error.
        return isInPlaybackState() ? mediaPlayer.getDuration() : -1;
    }


    public int getCurrentPosition() {
        return isInPlaybackState() ? mediaPlayer.getCurrentPosition() : 0;
    }


    /**
     * Before prepare the position is stored and applied later by onPrepared or
     * onSurfaceTextureAvailable; a direct seek clears it.
     */
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = msec;
        }
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    public int getBufferPercentage() {
        // Returns the last buffering value whenever a player exists, even while it is still
        // preparing.
        return mediaPlayer != null ? bufferPercentage : 0;
    }

    /**
     * Only states 2, 3, 4 and 5 count as playback states; -1, 0 and 1 do not.
     */
    private boolean isInPlaybackState() {
        return (mediaPlayer != null &&
                currentState != -1 &&
                currentState != 0 &&
                currentState != 1);
    }


    public boolean canPause() {
        return canPauseFlag;
    }


    public boolean canSeekBackward() {
        return canSeekBackwardFlag;
    }


    public boolean canSeekForward() {
        return canSeekForwardFlag;
    }

    public int getAudioSessionId() {
        // Called before the first open, the id obtained here is then applied to the first
        // MediaPlayer that openVideo creates.
        if (audioSessionId == 0) {
            MediaPlayer foo = new MediaPlayer();
            audioSessionId = foo.getAudioSessionId();
            foo.release();
        }

        return audioSessionId;
    }

    public int getContentWidth() {
        return mediaPlayer == null ? 0 : mediaPlayer.getVideoWidth();
    }

    public int getContentHeight() {
        return mediaPlayer == null ? 0 : mediaPlayer.getVideoHeight();
    }

    public void setVolume(float volume) {
        // Does nothing without a player, and the value is not kept for the next player openVideo
        // creates.
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

}
