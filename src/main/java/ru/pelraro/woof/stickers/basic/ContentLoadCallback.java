/*
 * Receives the result of reading stored sticker content: a success flag and the text read.
 */
package ru.pelraro.woof.stickers.basic;

public interface ContentLoadCallback {

    void onContentLoaded(boolean isSuccess, String content);
}
