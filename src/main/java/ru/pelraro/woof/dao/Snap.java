/*
 * Snap entity whose equals and hashCode use serverId alone, so two unsent snaps, both with
 * serverId 0, compare equal.
 */
package ru.pelraro.woof.dao;

public class Snap extends Media {

    public long serverId;

    public long storyId;

    public long originalSnapId;

    public long id;

    public int mainColor = 0;

    @Override
    public boolean equals(Object other) {
        return this == other || ((other instanceof Snap) && (serverId == ((Snap) other).serverId));
    }

    @Override
    public int hashCode() {
        // Folds the high and low halves together: serverId 2^32+2 hashes to 1 XOR 2 = 3.
        return (int) (serverId ^ (serverId >>> 32));
    }
}
