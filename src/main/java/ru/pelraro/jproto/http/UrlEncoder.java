/*
 * Static helpers for building requests: percent-encoding of strings and bytes, hex output, locale
 * tags and null-tolerant string checks. encode2 copies the characters marked in SAFE_CHARS
 * straight through and passes each run of other characters to encodeChunk, which turns the run
 * into UTF-8 bytes and appends each byte as %XY. One EncoderState is created at the first unsafe
 * run and carried through the rest of the call so its buffers can be reused.
 */
package ru.pelraro.jproto.http;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.util.Locale;

public final class UrlEncoder {
    private static final class EncoderState {
        private static final Charset UTF8 = Charset.forName("UTF-8");

        public CharBuffer input;
        public ByteBuffer output;
        public CharsetEncoder encoder =
                UTF8.newEncoder()
                    .onMalformedInput(CodingErrorAction.REPLACE)
                    .onUnmappableCharacter(CodingErrorAction.REPLACE);

        /**
         * The second int is the end index of the run, as encodeChunk passes endPos; the whole
         * string is wrapped and later narrowed to the run.
         */
        public EncoderState(String input, int offset, int length) {
            this.input = CharBuffer.wrap(input);
            output = ByteBuffer.allocate(estimateSize(offset, length));
        }

        final int estimateSize(int offset, int length) {
            // Estimates the size from the encoder's average bytes per char; for example, 4 chars
            // at an average of 1.1 gives 4. The encode loop grows the buffer when the estimate
            // falls short.
            return (int) ((length - offset) * encoder.averageBytesPerChar());
        }
    }

    /**
     * Indexed by char code below 256; true means the char is copied without encoding.
     */
    private static final boolean[] SAFE_CHARS = new boolean[256];

    static {
        for (char c = 'a'; c <= 'z'; ++c) SAFE_CHARS[c] = true;
        for (char c = 'A'; c <= 'Z'; ++c) SAFE_CHARS[c] = true;
        for (char c = '0'; c <= '9'; ++c) SAFE_CHARS[c] = true;
        // Space is marked safe so that encode2 can write it as %20 or + itself instead of encoding
        // its byte.
        for (char c : new char[]{' ', '-', '_', '.', '~'}) SAFE_CHARS[c] = true;
    }

    /* Closes a Closeable, silently. */
    public static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    public static boolean isEmpty(String value) {
        if (value == null) return true;
        return "".equals(value);
    }

    public static String encode(String raw) {
        // Spaces become %20.
        return encode2(raw, true);
    }

    /**
     * Encodes an unencoded string into an URL-encoded string. Safe characters
     * are copied as is, runs of other characters are percent-encoded as UTF-8.
     * 
     * @param raw an unencoded string
     * @param percentSpace encode a space as "%20" instead of '+'
     * @return a URL-encoded ASCII string
     */
    public static String encode2(String raw, boolean percentSpace) {
        if (raw == null) return "";

        int length = raw.length();
        // Sized for every char needing three output chars, the length of one %XY.
        StringBuilder result = new StringBuilder(length * 3);
        // Index of the last safe char copied, -1 before any; the unsafe run to encode starts one
        // past it.
        int currentChunkBegin = -1;
        EncoderState state = null;

        // The encoder replaces malformed and unmappable input instead of throwing, so the catch
        // below is not expected to run.
        try {
            for (int i = 0; i < length; ++i) {
                char c = raw.charAt(i);
                // Codes of 256 and above are never safe, so every char beyond Latin-1 goes through
                // UTF-8 encoding.
                if (c < 256 && SAFE_CHARS[c]) {
                    // encode the run of unsafe characters before this one
                    state = encodeChunk(state, raw, ++currentChunkBegin, i, result);
                    if (c == ' ') {
                        if (percentSpace) {
                            result.append("%20");
                        } else {
                            result.append('+');
                        }
                    } else {
                        result.append(c);
                    }
                    currentChunkBegin = i;
                }
            }
            // Flushes the run after the last safe char; for example, "a é" with percentSpace false
            // gives "a+" from the loop and then "%C3%A9" from here.
            encodeChunk(state, raw, ++currentChunkBegin, length, result);
        } catch (CharacterCodingException e) { // cannot happen
        }

        return result.toString();
    }

    /**
     * Encodes raw from startPos up to endPos as UTF-8 and appends it percent-encoded; an empty
     * range appends nothing and returns state unchanged. The returned state is passed back in for
     * the next run.
     */
    private static EncoderState encodeChunk(EncoderState state, String raw, int startPos, int endPos, StringBuilder result)
            throws CharacterCodingException {
        if (startPos < endPos) {
            if (state == null) {
                state = new EncoderState(raw, startPos, endPos);
            } else {
                // Reset clears the end-of-input state left by the previous run, which was encoded
                // with endOfInput set to true.
                state.encoder.reset();
                int estSize = state.estimateSize(startPos, endPos);

                // The old buffer is reused when the estimate fits in it; otherwise a buffer of the
                // estimated size is made.
                if (estSize < state.output.capacity()) {
                    state.output.clear();
                } else {
                    state.output = ByteBuffer.allocate(estSize);
                }
            }
            // Limit is set before position so the new position never lies beyond the old limit,
            // which would throw.
            state.input.limit(endPos);
            state.input.position(startPos);

            for (;;) {
                CoderResult encoded = state.encoder.encode(state.input, state.output, true);
                if (!encoded.isOverflow()) break;
                // On overflow the buffer grows to double plus one and the whole run is encoded
                // again from its start.
                state.output = ByteBuffer.allocate(state.output.capacity() * 2 + 1);
                state.encoder.reset();
                state.input.limit(endPos);
                state.input.position(startPos);
            }

            // The buffer was just cleared or newly allocated, so its bytes start at index 0 of the
            // array and run up to position.
            appendPercentEncoded(state.output.array(), state.output.position(), result);
        }

        return state;
    }

    public static String toPercentString(byte[] rawHash) {
        StringBuilder sb = new StringBuilder();
        // Every byte is percent-encoded, whether or not it is a safe character.
        appendPercentEncoded(rawHash, rawHash.length, sb);
        return sb.toString();
    }

    private static void appendPercentEncoded(byte[] rawHash, int length, StringBuilder sb) {
        for (int i = 0; i < length; ++i) {
            byte b = rawHash[i];
            sb.append('%');
            // Each byte becomes % followed by its high and low nibbles in upper-case hex; for
            // example, (byte) 0xC3 gives "%C3". The & 0xf after the shift removes sign extension
            // from negative bytes.
            char digit = hexDigit(b & 0xf);
            sb.append(hexDigit((b >> 4) & 0xf));
            sb.append(digit);
        }
    }

    public static String toHex(byte[] bytes) {
        // A null array gives the text "null" instead of throwing.
        if (bytes == null) return "null";
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Integer.toHexString drops the leading zero, so one is added for bytes below 0x10, as
            // in 0x0A giving "0a"; the output is lower-case, unlike the percent helpers.
            if ((b & 0xf0) == 0) sb.append('0');
            sb.append(Integer.toHexString(b & 0xff));
        }
        return sb.toString();
    }

    private static char hexDigit(int x) {
        // Expects 0 to 15 and uses upper-case letters for 10 to 15.
        return (char) (x < 10 ? '0' + x : 'A' + x - 10);
    }

    public static String getLocaleTag() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        // Falls back to en-US when either part is missing, as with a locale that has a language
        // but no country.
        if (isEmpty(language) || isEmpty(country)) return "en-US";

        return language + '-' + country;
    }

    public static Locale getLocale() {
        return Locale.getDefault();
    }

    /** Compares two strings; false if either of them is null */
    public static boolean safeEquals(String a, String b) {
        // The length test only cuts short a mismatch; equals decides the result.
        return a != null && b != null && a.length() == b.length() && a.equals(b);
    }
}
