package ru.pelraro.jproto.wim.dto.response.events;

/**
 * Marker interface implemented by {@link Buddy} and {@link PresenceEvent}.
 */
public interface IcqContactInfo {
}
