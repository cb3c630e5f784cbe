package com.google.android.exoplayer;

import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for ExoPlayer r1's player: sources load on a thread of their own, events come on the
 * looper that made the player.
 */
final class ExoPlayerImpl implements ExoPlayer {
    private final Handler eventHandler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final int rendererCount;
    private TrackRenderer[] renderers;
    private Thread loader;
    private int state = STATE_IDLE;
    private int bufferedPercentage;
    private boolean playWhenReady;
    private long durationMs = UNKNOWN_TIME;
    private long positionMs;
    private long playingSinceMs = -1;
    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            setState(STATE_ENDED);
        }
    };

    ExoPlayerImpl(int rendererCount) {
        this.rendererCount = rendererCount;
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void prepare(final TrackRenderer... renderers) {
        if (renderers.length != rendererCount) {
            throw new IllegalStateException("Expected " + rendererCount + " renderers");
        }
        this.renderers = renderers;
        bufferedPercentage = 0;
        positionMs = 0;
        durationMs = UNKNOWN_TIME;
        setState(STATE_PREPARING);
        loader = new Thread("ExoPlayerImpl:Loader") {
            @Override
            public void run() {
                final Set<SampleSource> sources = new LinkedHashSet<>();
                for (TrackRenderer renderer : renderers) {
                    if (renderer != null) {
                        sources.add(renderer.source);
                    }
                }
                final Thread self = this;
                try {
                    for (SampleSource source : sources) {
                        source.load();
                    }
                    eventHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (loader == self) {
                                onLoaded(sources);
                            }
                        }
                    });
                } catch (final IOException e) {
                    eventHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (loader == self) {
                                setState(STATE_IDLE);
                                for (Listener listener : listeners) {
                                    listener.onPlayerError(new ExoPlaybackException(e));
                                }
                            }
                        }
                    });
                }
            }
        };
        loader.start();
    }

    void onLoaded(Set<SampleSource> sources) {
        bufferedPercentage = 100;
        for (SampleSource source : sources) {
            MediaFormat format = source.getFormat();
            if (format != null && format.containsKey(MediaFormat.KEY_DURATION)) {
                durationMs = Math.max(durationMs, format.getLong(MediaFormat.KEY_DURATION) / 1000);
            }
        }
        for (TrackRenderer renderer : renderers) {
            if (renderer != null) {
                renderer.onPrepared();
            }
        }
        setState(STATE_READY);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            pauseClock();
            this.playWhenReady = playWhenReady;
            resumeClock();
            notifyState();
        }
    }

    @Override
    public void seekTo(long positionMs) {
        pauseClock();
        this.positionMs = positionMs;
        if (state == STATE_ENDED) {
            state = STATE_READY;
            notifyState();
        }
        resumeClock();
    }

    @Override
    public void sendMessage(ExoPlayerComponent target, int messageType, Object message) {
        try {
            target.handleMessage(messageType, message);
        } catch (ExoPlaybackException e) {
            for (Listener listener : listeners) {
                listener.onPlayerError(e);
            }
        }
    }

    @Override
    public void release() {
        pauseClock();
        loader = null;
        renderers = null;
        state = STATE_IDLE;
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public long getCurrentPosition() {
        long position = positionMs + (playingSinceMs < 0 ? 0 : SystemClock.elapsedRealtime() - playingSinceMs);
        return durationMs == UNKNOWN_TIME ? position : Math.min(position, durationMs);
    }

    @Override
    public int getBufferedPercentage() {
        return bufferedPercentage;
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public boolean isPlaying() {
        return playWhenReady && state == STATE_READY;
    }

    void setState(int state) {
        pauseClock();
        this.state = state;
        resumeClock();
        notifyState();
    }

    private void notifyState() {
        for (Listener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private void pauseClock() {
        eventHandler.removeCallbacks(end);
        positionMs = getCurrentPosition();
        playingSinceMs = -1;
    }

    /** While playing, the position moves with the clock and the media ends at its duration. */
    private void resumeClock() {
        if (isPlaying()) {
            playingSinceMs = SystemClock.elapsedRealtime();
            if (durationMs != UNKNOWN_TIME) {
                eventHandler.postDelayed(end, Math.max(0, durationMs - positionMs));
            }
        }
    }
}
