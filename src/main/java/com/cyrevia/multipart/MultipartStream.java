/*
 * Presents one multipart part body at a time as an InputStream. Source bytes pass through a ring
 * window as long as the delimiter and leave only when about to be overwritten, so a delimiter is
 * caught before any of it is returned; next skips to the following delimiter.
 */
package com.cyrevia.multipart;

import java.io.IOException;
import java.io.InputStream;

public class MultipartStream extends InputStream {

    private InputStream in;
    private BoundaryMatcher boundaryMatcher;
    private boolean partFinished = false;
    private boolean boundaryFound = false;
    private boolean endOfStream = false;

    public MultipartStream(InputStream is, String boundary) {
        in = is;
        // Delimiter lines put two dashes before the boundary.
        boundaryMatcher = new BoundaryMatcher((("--") + boundary).toCharArray());
    }

    @Override
    public int read() throws IOException {
        if (partFinished || endOfStream) {
            return -1;
        }

        for (;;) {
            int b = readByte();
            if (b == -1) {
                endOfStream = true;
                return -1;
            }
            boundaryMatcher.append((char) b);
            // Characters are released only once they fall out of the boundary window.
            if (boundaryMatcher.overwritten) {
                // After append, index points at the oldest character, the one the next append
                // replaces.
                b = boundaryMatcher.buffer[boundaryMatcher.index];
                boundaryFound = true;
            } else b = -1;
            if (boundaryMatcher.matchesPattern()) {
                if (boundaryFound) {
                    // The window equals the pattern, so the character picked above is its leading
                    // dash and is dropped too.
                    partFinished = true;
                    return -1;
                } else {
                    // No character released since the last next; clearing full forces the window
                    // to refill before matching again.
                    boundaryMatcher.full = false;
                }
            }

            if (b != -1) {
                return b;
            }
        }
    }

    public boolean next() {
        if (endOfStream) {
            return false;
        }

        if (!partFinished) {
            boolean prevPartFinished = partFinished;
            if (!prevPartFinished) {
                for (;;) {
                    int b = readByte();

                    if (b == -1) {
                        endOfStream = true;
                        return false;
                    }

                    boundaryMatcher.append((char) b);

                    if (boundaryMatcher.matchesPattern()) {
                        partFinished = true;
                        break;
                    }
                }
            }
        }

        boundaryMatcher.full = false;
        boundaryFound = false;
        partFinished = false;
        return true;
    }

    private int readByte() {
        try {
            return in.read();
        } catch (IOException e) {
            // sneakyThrow never returns; the throw only satisfies the compiler, letting the
            // IOException leave next unchecked.
            throw sneakyThrow(e);
        }
    }

    // Propagates a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Override
    public void close() throws IOException {
        // Later read and next calls return -1 and false; the wrapped stream is not closed.
        endOfStream = true;
        super.close();
    }
}
