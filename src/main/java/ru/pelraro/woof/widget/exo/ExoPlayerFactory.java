/*
 * Builds VideoPlayer objects that play media through an ExoVideoView. The returned player passes
 * playback controls straight to the view through MediaControlAdapter. setSource gives the view a
 * RendererBuilder whose buildRenderers reads the media through a CachingDataSource over the given
 * VideoCache. One ExtractorSampleSource feeds the video, audio and text renderers. destroy clears
 * the view's content by passing null.
 */
package ru.pelraro.woof.widget.exo;

import android.media.AudioManager;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;
import android.view.TextureView;
import android.view.View;
import android.widget.MediaController;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.upstream.DefaultAllocator;

import life.o.R;
import ru.pelraro.woof.chat.CachingDataSource;
import ru.pelraro.woof.controller.cache.VideoCache;
import video.player.renderer.RendererBuilder;
import video.player.renderer.RendererListener;
import video.player.renderer.RendererTarget;

public final class ExoPlayerFactory {

    public static VideoPlayer create(final View context, final VideoCache videoSource) {
        // The cast throws ClassCastException if the view with this id is not an ExoVideoView.
        final ExoVideoView videoView = (ExoVideoView) context.findViewById(R.id.video_view);
        return create(videoView, videoSource);
    }

    public static VideoPlayer create(final ExoVideoView videoView, final VideoCache videoSource) {
        return new MediaControlAdapter<ExoVideoView>(videoView) {
            // Keeps the source string exactly as given so that getSource returns it unchanged,
            // while the view receives a parsed Uri instead.
            private String source;

            @Override
            public final void setSource(final String source) {
                this.source = source;
                // new Handler() binds to the calling thread's Looper, so setSource must run on a
                // thread that has one. A new builder replaces any previous content on each call.
                videoView.setContent(new RendererBuilder<RendererListener>(videoView.getContext(), new Handler(),
                        new RendererListener(), "UA", Uri.parse(source)) {
                    @Override
                    protected final void buildRenderers(RendererTarget builder) {
                        // bufferSegmentSize, bufferSegmentCount, userAgent, uri, context, handler
                        // and listener are not declared here, so they come from the
                        // RendererBuilder superclass.
                        DefaultAllocator allocator = new DefaultAllocator(bufferSegmentSize);
                        CachingDataSource dataSource = new CachingDataSource(videoSource, userAgent);
                        // The total buffer is segment size times segment count; for example, 65536
                        // × 256 gives 16777216 bytes.
                        ExtractorSampleSource sampleSource = new ExtractorSampleSource(uri, dataSource, allocator, bufferSegmentSize * bufferSegmentCount);
                        // 5000 is the allowed joining time in milliseconds, and 50 is how many
                        // frames may drop before the listener is told.
                        MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(context, sampleSource, MediaCodecSelector.DEFAULT, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 5000, handler, listener, 50);
                        // Passes no DRM session manager, with clear samples allowed to play
                        // without keys. Audio goes to the music stream using the device's reported
                        // capabilities.
                        MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource, MediaCodecSelector.DEFAULT, null, true, handler, listener, com.google.android.exoplayer.audio.AudioCapabilities.getCapabilities(context), AudioManager.STREAM_MUSIC);
                        // Text output is delivered on the handler's Looper thread.
                        com.google.android.exoplayer.text.TextTrackRenderer engine = new com.google.android.exoplayer.text.TextTrackRenderer(sampleSource, listener, handler.getLooper());
                        // Four renderer slots; the last one stays empty
                        TrackRenderer[] renderers = new TrackRenderer[4];
                        renderers[0] = videoRenderer;
                        renderers[1] = audioRenderer;
                        renderers[2] = engine;
                        builder.setRenderers(renderers);
                    }
                });
            }

            @Override
            public final String getSource() {
                return source;
            }

            @Override
            public final void setMeasureStrategy(final MeasureStrategy strategy) {
                videoView.setMeasureStrategy(strategy);
            }

            @Override
            public final void setListener(final PlayerListener listener) {
                videoView.setListener(listener);
            }

            @Override
            public final void destroy() {
                videoView.setContent(null);
            }
        };
    }

    /**
     * The intersection bound requires the view to be both a TextureView and a MediaPlayerControl.
     * Each control method forwards unchanged, so subclasses only add source, listener and
     * lifecycle handling.
     */
    private static abstract class MediaControlAdapter<T extends TextureView & MediaController.MediaPlayerControl>
            implements VideoPlayer {

        private final T videoView;

        protected MediaControlAdapter(T videoView) {
            this.videoView = videoView;
        }

        @Override
        public void start() {
            videoView.start();
        }

        @Override
        public void pause() {
            videoView.pause();
        }

        @Override
        public int getDuration() {
            return videoView.getDuration();
        }

        @Override
        public int getCurrentPosition() {
            return videoView.getCurrentPosition();
        }

        @Override
        public void seekTo(final int pos) {
            videoView.seekTo(pos);
        }

        @Override
        public boolean isPlaying() {
            return videoView.isPlaying();
        }

        @Override
        public int getBufferPercentage() {
            return videoView.getBufferPercentage();
        }

        @Override
        public boolean canPause() {
            return videoView.canPause();
        }

        @Override
        public boolean canSeekBackward() {
            return videoView.canSeekBackward();
        }

        @Override
        public boolean canSeekForward() {
            return videoView.canSeekForward();
        }

        @Override
        public int getAudioSessionId() {
            return videoView.getAudioSessionId();
        }
    }
}
