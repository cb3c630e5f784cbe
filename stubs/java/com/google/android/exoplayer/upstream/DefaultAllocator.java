package com.google.android.exoplayer.upstream;

/**
 * Stand-in for ExoPlayer r1's DefaultAllocator.
 */
public final class DefaultAllocator implements Allocator {
    private final int individualAllocationSize;

    public DefaultAllocator(int individualAllocationSize) {
        this.individualAllocationSize = individualAllocationSize;
    }

    @Override
    public int getIndividualAllocationLength() {
        return individualAllocationSize;
    }
}
