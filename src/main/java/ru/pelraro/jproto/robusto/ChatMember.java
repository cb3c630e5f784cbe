/*
 * Holds one chat member as read from a response: status flags, the member's sn, and an optional
 * profile block with nickname and names.
 */
package ru.pelraro.jproto.robusto;

public class ChatMember {

    public boolean friend = false;
    public String sn;
    public boolean noAvatar = false;
    public boolean creator = false;

    public Anketa anketa;

    public static class Anketa {
        public String nickname;
        public String firstName;
        public String lastName;
    }
}
