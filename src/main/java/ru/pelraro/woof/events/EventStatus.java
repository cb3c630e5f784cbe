package ru.pelraro.woof.events;

/**
 * The forced-update state the host activity checks when it starts (ContainerHost.onStart).
 */
public final class EventStatus {
    /** A newer build that has to be installed is out. */
    public boolean active;
    /** The newer versions, as UpdateActivity reads them. */
    public String json;
    /** Where the update is downloaded from. */
    public String url;
}
