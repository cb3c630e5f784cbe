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

    ProfileStore profileController;

    /**
     * Copies a chat_info response into the cached holder; every field is overwritten, not merged.
     */
    public final void applyChatInfo(ChatInfoHolder chatInfo, GetChatInfoResponse info) {
        chatInfo.setSn(info.sn);
        chatInfo.data.expoType = info.expoType;
        chatInfo.setName(info.name);
        chatInfo.data.about = info.about;
        chatInfo.data.rules = info.rules;
        chatInfo.data.friendsCount = info.friendsCount;
        chatInfo.data.location = info.location;
        chatInfo.data.membersCount = info.membersCount;
        chatInfo.data.stamp = info.stamp;
        if (info.you != null) {
            chatInfo.setRole(ChatRole.fromValue(info.you.role,
                    ChatRole.not_member));
            chatInfo.setBlocked(info.you.blocked);
            chatInfo.setPending(info.you.pending);
        } else {
            chatInfo.setRole(ChatRole.not_member);
            chatInfo.setBlocked(false);
            chatInfo.setPending(false);
        }
        // Bit 1 is set only for members; bits 2, 4, 8, 16 and 32 mirror controlled, live,
        // ageRestriction, joinModeration and voiceChat.
        chatInfo.setFlag(1, chatInfo.getRole() != ChatRole.not_member);

        String myLogin = profileController.getProfile() != null ?
                profileController.getProfile().credentials.getLogin() : "";
        for (ChatMember member : info.members) {
            if (member.sn.equals(myLogin)) {
                chatInfo.data.creator = member.creator;
                break;
            }
        }

        chatInfo.data.membersVersion = info.membersVersion;
        chatInfo.data.infoVersion = info.infoVersion;
        chatInfo.setFlag(2, info.controlled);
        chatInfo.data.adminsCount = info.adminsCount;
        chatInfo.data.blockedCount = info.blockedCount;
        chatInfo.setFlag(4, info.live);
        chatInfo.data.showcase = info.isPublic;
        chatInfo.setFlag(8, info.ageRestriction);
        chatInfo.setFlag(16, info.joinModeration);
        chatInfo.setFlag(32, info.voiceChat);
        chatInfo.data.pendingCount = info.pendingCount;

        List<String> ids;
        if (info.members.isEmpty()) {
            ids = Collections.emptyList();
        } else {
            ids = new ArrayList<>();
            for (ChatMember member : info.members) {
                ids.add(member.sn);
            }
        }
        chatInfo.memberIds = ids;
        // Stored as one ';'-joined string, e.g. ["a","b"] gives "a;b"; no members gives "".
        final String s = Joiner.on(";")
                .join(ids);
        // Written under the data lock, matching other code that locks the same object.
        synchronized (chatInfo.data) {
            chatInfo.data.membersIds = s;
        }

        // An unknown defaultRole falls back to member.
        chatInfo.data.defaultRole = ChatRole.fromValue(info.defaultRole,
                ChatRole.member).value;

        // A modification time of 0 means no avatar; otherwise the id changes whenever the avatar
        // does.
        if (info.avatarLastModified != 0) {
            chatInfo.setAvatarId(String.valueOf(info.avatarLastModified) + info.sn);
        } else {
            chatInfo.setAvatarId("");
        }
    }
}
