/*
 * Enum of chat event methods; Gson matches incoming values against these constant names exactly.
 */
package ru.pelraro.jproto.wim.dto.response.events;

public enum ChatEventType {
    invite,
    turn_out,
    detached,

    add_members,
    del_members,
    members,

    create,
    modify
}
