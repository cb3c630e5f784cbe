package com.google.android.exoplayer.upstream;

/**
 * Stand-in for ExoPlayer r1's Allocator: the size of the buffers a sample source loads into.
 */
public interface Allocator {
    int getIndividualAllocationLength();
}
