package com.cyrevia.multipart;

/** Ring buffer holding the last characters read, compared against the boundary pattern. */
public final class BoundaryMatcher {
    boolean full;
    boolean overwritten;
    private char[] pattern;
    char[] buffer;
    int index;

    public BoundaryMatcher(char[] pattern) {
        this.pattern = pattern;
        this.buffer = new char[pattern.length];
        this.index = 0;
    }

    public final void append(char b) {
        buffer[index] = b;

        if (full) {
            overwritten = true;
        }

        // index always points at the next slot to write, which is also the oldest character once
        // the buffer is full.
        if (index < buffer.length - 1) {
            index++;
        } else {
            index = 0;
            full = true;
        }
    }

    public final boolean matchesPattern() {
        // Until the buffer has filled once, it holds fewer characters than the pattern, so nothing
        // can match.
        if (!full) {
            return false;
        }

        // The oldest character sits at index; walk the ring from there.
        int i = index;
        int j = 0;

        // j covers the whole pattern across both loops, because the buffer length equals the
        // pattern length.
        for (; i < buffer.length; ++i) {
            if (pattern[j++] != buffer[i]) {
                return false;
            }
        }

        for (i = 0; i < index; ++i) {
            if (pattern[j++] != buffer[i]) {
                return false;
            }
        }

        return true;
    }
}
