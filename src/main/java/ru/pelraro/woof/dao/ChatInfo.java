/*
 * Plain record of one chat's details, read from and written to the CHAT_INFO table by
 * ChatInfo_Dao_, one field per column.
 */
package ru.pelraro.woof.dao;

public class ChatInfo {
    public long id;
    public String sn;
    public String about;
    public String rules;
    public String stamp;
    public int friendsCount;
    /**
     * Boxed so that a missing coordinate can stay null, and package-private, unlike most fields.
     */
    Double geoLat;
    Double geoLon;
    public String location;
    public int membersCount;
    public int blockedCount;
    public long adminsCount;
    public int yourRole;
    public int position;
    public boolean showcase;
    public String membersVersion;
    public String infoVersion;
    public boolean creator;
    public String expoType;
    public int defaultRole;
    public int pendingCount;
    public boolean youAreBlocked;
    public boolean youArePending;
    public String membersIds;
    public int flags;
}
