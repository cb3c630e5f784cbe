/*
 * Copies a server chat-info response onto a cached ChatContact and its chatInfo record.
 * applyChatInfo is the only entry point. It writes the plain fields and derives the caller's role
 * and status from the response's you entry. It sets boolean flags by power-of-two keys and takes
 * creator from the member entry whose sn matches the caller's login. It then rebuilds the member
 * id list and its joined string. profileController must be set before the call, because the login
 * lookup reads it.
 */
package ru.pelraro.woof.chat;

import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.jproto.robusto.ChatMember;
import ru.pelraro.jproto.robusto.GetChatInfoResponse;
import ru.pelraro.woof.controller.profile.ProfileStore;

/**
 * Fill chat info fields from chat_info query to db cached chat info
 */
public class ChatInfoMapper {

    /**
     * Source of the current profile. A null profile gives an empty login to match members against.
     */
    ProfileStore profileController;

    public final void applyChatInfo(ChatContact chatInfo, GetChatInfoResponse info) {
        chatInfo.setSn(info.sn);
        chatInfo.chatInfo.expoType = info.expoType;
        chatInfo.setName(info.name);
        chatInfo.chatInfo.about = info.about;
        chatInfo.chatInfo.rules = info.rules;
        chatInfo.chatInfo.friendsCount = info.friendsCount;
        chatInfo.chatInfo.location = info.location;
        chatInfo.chatInfo.membersCount = info.membersCount;
        chatInfo.chatInfo.stamp = info.stamp;
        // Without a you entry the contact is reset to not a member, not blocked and not pending,
        // so status from an earlier response is overwritten.
        if (info.you != null) {
            // fromName is given not_member as its fallback value.
            chatInfo.setRole(MemberRole.fromName(info.you.role,
                    MemberRole.not_member));
            chatInfo.setYouAreBlocked(info.you.blocked);
            chatInfo.setYouArePending(info.you.pending);
        } else {
            chatInfo.setRole(MemberRole.not_member);
            chatInfo.setYouAreBlocked(false);
            chatInfo.setYouArePending(false);
        }
        // Flag 1 is computed from the role just set, so it must stay after the branch above.
        chatInfo.setFlag(1, chatInfo.getRole() != MemberRole.not_member);

        String myLogin = profileController.getProfile() != null ?
                profileController.getProfile().credentials.getLogin() : "";
        // Only the first member whose sn equals the login sets creator. If none matches, creator
        // keeps its previous value.
        for (ChatMember member : info.members) {
            if (member.sn.equals(myLogin)) {
                chatInfo.chatInfo.creator = member.creator;
                break;
            }
        }

        chatInfo.chatInfo.membersVersion = info.membersVersion;
        chatInfo.chatInfo.infoVersion = info.infoVersion;
        chatInfo.setFlag(2, info.controlled);
        chatInfo.chatInfo.adminsCount = info.adminsCount;
        chatInfo.chatInfo.blockedCount = info.blockedCount;
        chatInfo.setFlag(4, info.live);
        chatInfo.chatInfo.showcase = info.isPublic;
        chatInfo.setFlag(8, info.ageRestriction);
        chatInfo.setFlag(16, info.joinModeration);
        chatInfo.setFlag(32, info.voiceChat);
        chatInfo.chatInfo.pendingCount = info.pendingCount;

        List<String> ids;
        // No members yields the immutable shared empty list, so nothing may add to
        // chatInfo.members in that case.
        if (info.members.isEmpty()) {
            ids = Collections.emptyList();
        } else {
            ids = new ArrayList<>();
            for (ChatMember member : info.members) {
                ids.add(member.sn);
            }
        }
        chatInfo.members = ids;
        // Ids are joined with semicolons, for example ["a","b"] becomes "a;b" and an empty list
        // becomes an empty string.
        final String s = Joiner.on(";")
                .join(ids);
        // The write holds the chatInfo record's monitor, so readers that lock the same record see
        // the whole string.
        synchronized (chatInfo.chatInfo) {
            chatInfo.chatInfo.membersIds = s;
        }

        // fromName falls back to member here, and the role is stored by its numeric value.
        chatInfo.chatInfo.defaultRole = MemberRole.fromName(info.defaultRole,
                MemberRole.member).value;

        // A non-zero avatar timestamp is put in front of the sn, for example 1700 and "abc" give
        // "1700abc". Zero clears the contact id.
        if (info.avatarLastModified != 0) {
            chatInfo.setContactId(String.valueOf(info.avatarLastModified) + info.sn);
        } else {
            chatInfo.setContactId("");
        }
    }
}
