package com.google.android.exoplayer.text;

/**
 * Stand-in for ExoPlayer r1's TextRenderer: the stand-in extracts no subtitles, so it gets no cues.
 */
public interface TextRenderer {
}
