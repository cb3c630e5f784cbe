/*
 * Represents an event whose type name ResponseParser could not map to a known event type, keeping
 * that name for toString.
 */
package ru.pelraro.jproto.wim.dto.response.events;

public class UnknownEvent extends Event {
    private final String typeString;
    private String json;
    
    public UnknownEvent(String typeString) {
        this.typeString = typeString;
    }

    @Override
    public String toString() {
        return "UnknownEvent type=" + this.typeString + " {" + super.toString() + "}";
    }
}
