/*
 * Shared presence fields: ids, names, state, icon, mood, status, last seen, phones and flags, plus
 * an optional profile. Protected fields are read directly by subclass toString, and several JSON
 * keys are renamed through SerializedName.
 */
package ru.pelraro.jproto.wim.dto.response.events;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

import ru.pelraro.jproto.wim.dto.Phone;
import ru.pelraro.jproto.wim.dto.Profile;

public abstract class PresenceEventBase extends Event {
    private String smsNumber;
    protected String aimId;
    private int mute;

    protected String friendly;
    private String position;
    protected String friendlyName;

    protected String firstName;
    protected String lastName;

    protected String state;
    protected String largeIconId;
    protected String abContactName;
    private String moodTitle;
    private String moodIcon;

    private String statusMsg;
    @SerializedName("lastseen")
    private Integer lastSeen;
    private int pending;
    @SerializedName("abPhones")
    private List<Phone> addressBookPhones = Collections.emptyList();

    @SerializedName("public")
    private int isPublic;
    private int readonly;

    /**
     * Nested profile. It may be null, in which case GetPresenceResponse skips the entry.
     */
    public Profile profile;

    public final String getAimId() {
        return aimId;
    }
}
