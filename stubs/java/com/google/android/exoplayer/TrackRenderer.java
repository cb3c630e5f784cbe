package com.google.android.exoplayer;

/**
 * Stand-in for ExoPlayer r1's TrackRenderer: renders one track of its sample source. Like r1's, it
 * ignores messages it does not know.
 */
public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {
    final SampleSource source;

    protected TrackRenderer(SampleSource source) {
        this.source = source;
    }

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
    }

    /** Called by the player on its event looper once the source has loaded. */
    void onPrepared() {
    }
}
