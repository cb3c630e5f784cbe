/*
 * Contact entry from a buddy list, mapped from JSON with several keys renamed through
 * SerializedName (abContactName, abPhones, lastseen, public). Integer flag fields are exposed as
 * booleans, and getDisplayName picks the first non-empty of several name sources.
 */
package ru.pelraro.jproto.wim.dto.response.events;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

import ru.pelraro.jproto.http.UrlEncoder;
import ru.pelraro.jproto.wim.dto.Phone;

public class Buddy implements IcqContactInfo {
    public String friendly;

    @SerializedName("abContactName")
    private String addressBookContactName;
    @SerializedName("abPhones")
    public List<Phone> addressBookPhones = Collections.emptyList();

    private String displayId;
    public String largeIconId;
    public String smsNumber;
    public String aimId;
    private String state;
    public UserType userType = UserType.icq;
    private String statusMsg;
    @SerializedName("lastseen")
    public Integer lastSeen;
    @SerializedName("public")
    private int isPublic;
    private int pending;
    private List<String> capabilities;
    private String moodTitle;
    private String moodIcon;
    private String position;
    private int readonly;
    public int mute;
    private String service;

    /**
     * Checks sources in order: address book name, friendly, displayId, then aimId. The aimId is
     * returned even when it is empty or null. For example, with no address book name and friendly
     * "Ann", the result is "Ann".
     */
    public final String getDisplayName() {
        return !UrlEncoder.isEmpty(addressBookContactName) ? addressBookContactName
                : !UrlEncoder.isEmpty(friendly) ? friendly
                    : !UrlEncoder.isEmpty(displayId) ? displayId
                        : aimId;
    }

    @Override
    public String toString() {
        // Uses only friendly or displayId, so the result can differ from getDisplayName.
        return UrlEncoder.isEmpty(friendly) ? displayId : friendly;
    }

    public final boolean isReadonly() {
        // Any non-zero value counts as true, not only 1.
        return readonly != 0;
    }

    public final boolean isPublic() {
        return isPublic != 0;
    }

    public final boolean isShowcase(){
        // Returns false for a null position, since TextUtils.equals compares null safely.
        return TextUtils.equals("showcase", position);
    }
}
