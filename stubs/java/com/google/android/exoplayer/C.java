package com.google.android.exoplayer;

/**
 * Stand-in for ExoPlayer r1's C (r1 is served by no registry): the constants the app uses.
 */
public final class C {
    public static final int RESULT_END_OF_INPUT = -1;
    public static final long LENGTH_UNBOUNDED = -1;

    private C() {
    }
}
