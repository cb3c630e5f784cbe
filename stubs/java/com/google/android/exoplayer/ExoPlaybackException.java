package com.google.android.exoplayer;

/**
 * Stand-in for ExoPlayer r1's ExoPlaybackException: a playback failure, here a failed load.
 */
public final class ExoPlaybackException extends Exception {
    public ExoPlaybackException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
