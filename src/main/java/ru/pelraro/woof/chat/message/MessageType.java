/*
 * Kinds of chat message; each message class returns one of them from getType.
 */
package ru.pelraro.woof.chat.message;

public enum MessageType {
    TEXT,
    IMAGE,
    VIDEO,
    PTS,
    AUDIO,
    URL_SNIP,
    STICKER,
    BINARY,
    SYSTEM,
    TELECHAT,
    UNKNOWN,
    GIF,
    SNAP_IMAGE,
    SNAP_VIDEO,
    SNAP_STUB;
}
