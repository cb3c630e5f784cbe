/*
 * Kinds of change a history patch item can report; each constant's name is its text form in the
 * response.
 */
package ru.pelraro.jproto.robusto;

public enum PatchItemType {
    delete,
    modify,
    watched,
    buddyWatched,
    pinned,
    unpinned;
}
