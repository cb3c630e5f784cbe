package com.google.android.exoplayer;

import android.media.MediaFormat;

import java.io.IOException;

/**
 * Stand-in for ExoPlayer r1's SampleSource: the media a renderer plays. The stand-in player loads
 * it once and reads its format (duration, video size) from what was loaded.
 */
public interface SampleSource {
    void load() throws IOException;

    MediaFormat getFormat();
}
