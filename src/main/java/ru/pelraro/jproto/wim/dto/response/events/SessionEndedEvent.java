/*
 * Event carrying an off reason string and an integer end code.
 */
package ru.pelraro.jproto.wim.dto.response.events;

public class SessionEndedEvent extends Event {
    private String offReason;
    private int endCode;
}
