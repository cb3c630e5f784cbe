/*
 * Event carrying a snapId and an sn value.
 */
package ru.pelraro.jproto.wim.dto.response.events;

public class SnapRevokeEvent extends Event {
    private long snapId;
    private String sn;
}
