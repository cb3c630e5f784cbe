package com.google.android.exoplayer;

import android.content.Context;
import android.media.MediaFormat;
import android.os.Handler;
import android.view.Surface;

/**
 * Stand-in for ExoPlayer r1's MediaCodecVideoTrackRenderer: keeps the surface it is sent and, once
 * its source has loaded, reports the video size and rotation read from the media.
 */
public class MediaCodecVideoTrackRenderer extends TrackRenderer {
    public static final int MSG_SET_SURFACE = 1;

    public interface EventListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    private final Handler eventHandler;
    private final EventListener eventListener;
    Surface surface;

    public MediaCodecVideoTrackRenderer(Context context, SampleSource source, MediaCodecSelector mediaCodecSelector,
                                        int videoScalingMode, long allowedJoiningTimeMs, Handler eventHandler,
                                        EventListener eventListener, int maxDroppedFrameCountToNotify) {
        super(source);
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
        if (messageType == MSG_SET_SURFACE) {
            surface = (Surface) message;
        }
    }

    @Override
    void onPrepared() {
        final MediaFormat format = source.getFormat();
        if (format != null && format.containsKey(MediaFormat.KEY_WIDTH) && eventListener != null) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onVideoSizeChanged(format.getInteger(MediaFormat.KEY_WIDTH),
                            format.getInteger(MediaFormat.KEY_HEIGHT), format.getInteger(MediaFormat.KEY_ROTATION), 1f);
                }
            });
        }
    }
}
