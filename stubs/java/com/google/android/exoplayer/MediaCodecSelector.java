package com.google.android.exoplayer;

/**
 * Stand-in for ExoPlayer r1's MediaCodecSelector: the stand-in renderers decode nothing, so only
 * the default selector that the app passes is kept.
 */
public interface MediaCodecSelector {
    MediaCodecSelector DEFAULT = new MediaCodecSelector() {
    };
}
