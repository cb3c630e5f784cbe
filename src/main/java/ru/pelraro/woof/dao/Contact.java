/*
 * Holds one contact's fields as read and written by Contact_Dao_; id is package-private, so only
 * code in this package can set it.
 */
package ru.pelraro.woof.dao;

public class Contact {
    long id;
    public boolean isChatting;
    public int userType;
    public int lastSeen;
    public String sn;
    public String name;
    public String nickname;
    public String buddyIcon;

    public boolean readonly;
    public boolean isPublic;
    public boolean isShowcase;

    Contact() {
    }

    public Contact(String sn) {
        this.sn = sn;
    }

    public final String getBuddyIcon() {
        return null == buddyIcon ? "" : buddyIcon;
    }

    /**
     * Unboxes num, so a null argument throws NullPointerException.
     */
    public final void setLastSeen(Integer num) {
        this.lastSeen = num;
    }
}
