/*
 * Gson data object for one sticker: a numeric id and a nested Size whose private w and h are read
 * only through static getters.
 */
package ru.pelraro.woof.stickers.basic.dto;

import ru.pelraro.woof.util.Gsonable;

@SuppressWarnings("unused")
public class BasicSticker implements Gsonable {

    public static class Size implements Gsonable {

        private int w;
        private int h;

        /**
         * Static and takes the Size as an argument; passing null throws NullPointerException.
         */
        public static int getWidth(Size size) {
            return size.w;
        }

        public static int getHeight(Size size) {
            return size.h;
        }
    }

    public int id;
    public Size size;
}
