package com.google.android.exoplayer;

import android.os.Handler;

import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.drm.DrmSessionManager;

/**
 * Stand-in for ExoPlayer r1's MediaCodecAudioTrackRenderer: plays nothing; its source is loaded
 * with the others. Its listener type is kept for the app's renderer listener.
 */
public class MediaCodecAudioTrackRenderer extends TrackRenderer {
    public interface EventListener {
    }

    public MediaCodecAudioTrackRenderer(SampleSource source, MediaCodecSelector mediaCodecSelector,
                                        DrmSessionManager drmSessionManager, boolean playClearSamplesWithoutKeys,
                                        Handler eventHandler, EventListener eventListener,
                                        AudioCapabilities audioCapabilities, int streamType) {
        super(source);
    }
}
