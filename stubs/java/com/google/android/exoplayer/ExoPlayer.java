package com.google.android.exoplayer;

/**
 * Stand-in for ExoPlayer r1's ExoPlayer (r1 is served by no registry), with the members the app's
 * player glue uses. It decodes nothing: prepare loads each renderer's source, which reads the media
 * through the app's data sources, and playback is a clock that ends at the media's duration.
 * isPlaying is the one member r1 lacks; the app's video view calls it.
 */
public interface ExoPlayer {
    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;
    long UNKNOWN_TIME = -1;

    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(ExoPlaybackException error);
    }

    interface ExoPlayerComponent {
        void handleMessage(int messageType, Object message) throws ExoPlaybackException;
    }

    final class Factory {
        private Factory() {
        }

        public static ExoPlayer newInstance(int rendererCount) {
            return new ExoPlayerImpl(rendererCount);
        }
    }

    void addListener(Listener listener);

    void prepare(TrackRenderer... renderers);

    void setPlayWhenReady(boolean playWhenReady);

    void seekTo(long positionMs);

    void sendMessage(ExoPlayerComponent target, int messageType, Object message);

    void release();

    long getDuration();

    long getCurrentPosition();

    int getBufferedPercentage();

    int getPlaybackState();

    boolean isPlaying();
}
