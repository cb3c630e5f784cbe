package com.google.android.exoplayer.drm;

/**
 * Stand-in for ExoPlayer r1's DrmSessionManager: the app plays clear media and passes none.
 */
public interface DrmSessionManager {
}
