/*
 * Describes one chat as returned by the service: its settings and flags, version strings,
 * counters, member list and the requesting user's own standing in it. The same type is also the
 * item type of the chat lists in the search and home responses, so a change here changes how those
 * lists are read.
 */
package ru.pelraro.jproto.robusto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class GetChatInfoResponse extends RobustoResponse {

    /**
     * Boxed, so it can stay null when absent, unlike the primitive fields, which fall back to zero
     * or false.
     */
    public Long createTime;
    public Owner owner;

    /**
     * The JSON key is the Java keyword public, so the field carries another name and this
     * annotation maps it back to that key.
     */
    @SerializedName("public")
    public boolean isPublic;

    /**
     * Starts as an empty list so callers can iterate members without a null check when the key is
     * missing.
     */
    public List<ChatMember> members = Collections.emptyList();
    public String rules; // правила чата
    public boolean live;
    public String infoVersion; // версия чата (строка)
    public boolean controlled;
    public String membersVersion;
    public String about; // описание чата
    public Geo geo;
    public String defaultRole;
    public String largeIconId;
    public String stamp;
    public String name; // имя чата
    public String expoType;
    public long avatarLastModified;
    public You you;
    public boolean voiceChat;
    public String location;
    public boolean ageRestriction;
    public int pendingCount;
    public long adminsCount;
    public int membersCount;
    public String sn; // SN чата
    public int blockedCount;
    public int friendsCount;
    public boolean joinModeration;

    /**
     * The requesting user's role in this chat and whether they are pending or blocked.
     */
    public static class You implements Serializable {
        public String role;
        public boolean pending;
        public boolean blocked;
    }

    public static class Geo implements Serializable {
    }

    public static class Owner implements Serializable {
    }
}
