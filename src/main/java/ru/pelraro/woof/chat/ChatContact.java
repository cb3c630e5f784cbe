/*
 * Contact view of a chat, backed by a ChatInfo record. Setters write straight into that record, so
 * every holder of the same ChatInfo sees the change. Subclasses supply the name and contact-id
 * storage.
 */
package ru.pelraro.woof.chat;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.pelraro.woof.dao.ChatInfo;
import ru.pelraro.woof.dao.UiContact;

public abstract class ChatContact extends UiContact {

    public final ChatInfo chatInfo;

    @Override
    public final String getKey()
    {
        // The key is the chat's sn, so it changes whenever setSn is called.
        return this.chatInfo.sn;
    }


    /**
     * Member list parsed on the first getMembers call. It is not refreshed if membersIds changes
     * later.
     */
    List<String> members;

    public ChatContact(ChatInfo chatInfo) {
        this.chatInfo = chatInfo;
    }

    public final void setSn(String sn) {
        this.chatInfo.sn = sn;
    }

    public abstract void setName(String name);

    public abstract void setContactId(String buddyIcon);

    public final MemberRole getRole() {
        // A value that fromValue does not resolve falls back to not_member.
        return MemberRole.fromValue(this.chatInfo.yourRole, MemberRole.not_member);
    }

    public final void setRole(MemberRole r) {
        this.chatInfo.yourRole = r.value;
    }

    public final MemberRole getOtherRole() {
        return MemberRole.fromValue(this.chatInfo.defaultRole, MemberRole.not_member);
    }

    public final void setYouAreBlocked(boolean youAreBlocked) {
        this.chatInfo.youAreBlocked = youAreBlocked;
    }

    public final void setYouArePending(boolean youArePending) {
        this.chatInfo.youArePending = youArePending;
    }

    public final List<String> getMembers() {
        if (this.members == null) {
            String membersIds;
            synchronized (this.chatInfo) {
                membersIds = this.chatInfo.membersIds;
            }
            if (membersIds == null) {
                this.members = Collections.emptyList();
            } else {
                // Splits on semicolons, so "a;b;c" becomes [a, b, c]. The result is a fixed-size
                // list.
                this.members = Arrays.asList(membersIds.split(";"));
            }
        }
        return this.members;
    }

    public final boolean hasFlag(int flag) {
        // True only when every bit of flag is set: with flags 0b0110, flag 0b0010 gives true and
        // 0b1010 gives false. A flag of 0 always gives true.
        return (this.chatInfo.flags & flag) == flag;
    }

    public final void setFlag(int flag, boolean set) {
        // flag ^ -1 is the bitwise complement, so clearing removes exactly the bits of flag and
        // leaves the others.
        chatInfo.flags = set ? (this.chatInfo.flags | flag) : (this.chatInfo.flags & (flag ^ -1));
    }
}
