/*
 * Holds a typing notice: an id, a status string, and chat attributes bound from the JSON key
 * MChat_Attrs.
 */
package ru.pelraro.jproto.wim.dto.response.events;

import com.google.gson.annotations.SerializedName;

public class TypingEvent extends Event {
    private String aimId;
    private String typingStatus;
    @SerializedName("MChat_Attrs")
    private ChatEventData attributes;
}
