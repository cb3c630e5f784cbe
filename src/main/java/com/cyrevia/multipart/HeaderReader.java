/*
 * Splits each multipart part into a header map and a body stream. Header lines are read through
 * MultipartStream.read up to an empty line, and onHeadersParsed fires before the body is read;
 * next clears the map for the following part.
 */
package com.cyrevia.multipart;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class HeaderReader extends MultipartStream {

    public interface Callback {
        void handle(Map<String, String> headers, InputStream partStream) throws IOException;
    }

    public static void parse(InputStream stream, final String boundary, final Callback callback) throws IOException {
        // The callback gets this reader itself as the part stream, so its reads stop at the part's
        // closing delimiter.
        HeaderReader hr = new HeaderReader(stream, boundary) {
            @Override
            protected final void onHeadersParsed(Map<String, String> headers) throws IOException {
                callback.handle(headers, this);
            }
        };

        while (hr.readHeaders()) {
            if (!hr.next()) {
                break;
            }
        }
    }

    private final StringBuilder lineBuffer = new StringBuilder();
    private Map<String, String> headers = new HashMap<>();
    private boolean headersEnded;

    public HeaderReader(InputStream is, String boundary) {
        super(is, boundary);
    }

    private boolean readHeaders() throws IOException {
        if (headersEnded) {
            return false;
        }

        lineBuffer.setLength(0);
        boolean prevWasNewline = false;
        StringBuilder lineBuffer = this.lineBuffer;

        for (;;) {
            // super.read, not read, so parsing does not recurse into itself.
            int b = super.read();
            if (b == -1) {
                break;
            }

            if (b == '\n') {
                if (!prevWasNewline) {
                    // Only the first ": " splits, so a value may contain it; lines lacking it are
                    // dropped, and a repeated name keeps its last value.
                    int sep = lineBuffer.indexOf(": ");
                    if (sep != -1) {
                        String name = lineBuffer.substring(0, sep);
                        String value = lineBuffer.substring(sep + 2);
                        headers.put(name, value);
                    }
                    lineBuffer.setLength(0);
                    prevWasNewline = true;
                    continue;
                } else {
                    // An empty line ends the header block.
                    headersEnded = true;
                    // headersEnded is set first because the callback reads the body through read,
                    // which calls readHeaders again and must return at once.
                    onHeadersParsed(headers);
                    break;
                }
            } else if (b != '\r') {
                lineBuffer.append((char) b);
                prevWasNewline = false;
            }
        }

        // Also reached when the part ends before an empty line; no callback then fires.
        return true;
    }

    @Override
    public final boolean next() {
        boolean result = super.next();
        if (result) {
            headers.clear();
            headersEnded = false;
        }
        return result;
    }

    protected void onHeadersParsed(Map<String, String> headers) throws IOException {
        // do nothing
    }

    @Override
    public int read() throws IOException {
        readHeaders();
        return super.read();
    }
}
