/*
 * Reads a width and height packed as base-62 digits into characters 1 to 4 of a file id.
 */
package ru.pelraro.woof.chat.message;

import java.util.ArrayList;
import java.util.List;

public final class ImageSizeCodec {

    public static List<Character> ALPHABET = new ArrayList<>();

    static {
        for (int i = '0'; i <= '9'; ++i) {
            ALPHABET.add((char) i);
        }
        for (int i = 'a'; i <= 'z'; ++i) {
            ALPHABET.add((char) i);
        }
        for (int i = 'A'; i <= 'Z'; ++i) {
            ALPHABET.add((char) i);
        }
    }

    public static int decodeWidth(String url) {
        // ALPHABET maps 0-9, a-z and A-Z to digits 0 to 61, so "x2a.." gives 2*62+10 = 134; a
        // character outside the alphabet counts as -1.
        return ALPHABET.indexOf(url.charAt(1)) * 62 + ALPHABET.indexOf(url.charAt(2));
    }

    public static int decodeHeight(String url) {
        return ALPHABET.indexOf(url.charAt(3)) * 62 + ALPHABET.indexOf(url.charAt(4));
    }
}
