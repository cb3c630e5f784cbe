package com.media.player;

/**
 * Counts the video players alive in the process: ExoVideoView reports each player it releases.
 */
public final class PlayerRegistry {
    private static int activePlayers;

    private PlayerRegistry() {
    }

    public static synchronized void onPlayerCreated() {
        activePlayers++;
    }

    public static synchronized void onPlayerReleased() {
        activePlayers = Math.max(0, activePlayers - 1);
    }

    public static synchronized int getActivePlayers() {
        return activePlayers;
    }
}
