/*
 * Turns MessageData rows into typed ChatMessage objects and builds outgoing messages. toMessage
 * looks each row up in a Guava cache whose loader picks the subclass from the row's type.
 * MessageBuilder fills a new MessageData from its own fields, the current profile and the target
 * contact, then passes it through toMessage. describeMemberEvent renders group member events as
 * text using profile, recents and context.
 */
package ru.pelraro.woof.chat.message;

import android.content.Context;
import android.text.TextUtils;

import com.google.common.cache.CacheLoader;

import java.util.ArrayList;
import java.util.List;

import life.o.R;

import ru.pelraro.jproto.wim.dto.ChatMemberEvent;
import ru.pelraro.jproto.wim.dto.MemberEventType;
import ru.pelraro.jproto.wim.dto.Person;
import ru.pelraro.jproto.wim.dto.RobustoMessage;
import ru.pelraro.util.ErrorReporter;
import ru.pelraro.woof.avatar.AvatarLoader;
import ru.pelraro.woof.controller.client.ClientInfo;
import ru.pelraro.woof.controller.profile.ProfileContact;
import ru.pelraro.woof.controller.proto.WimController;
import ru.pelraro.woof.controller.recents.RecentsController;
import ru.pelraro.woof.controller.recents.UiRecent;
import ru.pelraro.woof.dao.MediaContentType;
import ru.pelraro.woof.dao.MessageData;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.screen.snap.SnapItem;

public class ChatHistory {

    /**
     * Keys are weak, so lookups compare MessageData by identity. Values are soft, so the collector
     * may drop a wrapper under memory pressure; the next lookup then loads a new ChatMessage with
     * a new localId.
     */
    private final com.google.common.cache.LoadingCache<MessageData, ChatMessage> cache =
            com.google.common.cache.CacheBuilder.newBuilder()
                    .concurrencyLevel(2)
                    .weakKeys()
                    .softValues()
                    .build(new CacheLoader<MessageData, ChatMessage>() {
                        @Override
                        public final ChatMessage load(MessageData data) {
                            // Only the low 24 bits choose the branch, while the MediaContentType
                            // checks get the full type; for example, the 1073741828 that
                            // parseLinkData can produce masks to 4 and lands in the case 4 branch.
                            switch (data.type & 0xffffff) {
                                case 8:
                                case 16:
                                    return BinaryMessage.create(data);
                                case 1:
                                    return TextMessage.create(data);
                                case 2:
                                    if (MediaContentType.isDeleted(data.type)) {
                                        return SnapImageMessage.create(data);
                                    }
                                    return ChatStickerMessage.create(data);
                                case 4:
                                    // isSnap is tested before isDeleted, so a type that passes
                                    // both becomes a ChatSession.
                                    if (MediaContentType.isSnap(data.type)) {
                                        return ChatSession.create(data);
                                    }
                                    if (MediaContentType.isDeleted(data.type)) {
                                        return SnapVideoMessage.create(data);
                                    }
                                    return ChatVideoMessage.create(data);
                                case 64:
                                    return ChatPhotoMessage.create(data);
                                case 32:
                                    return StickerMessage.create(data);
                                case 256:
                                    return ChatFileMessage.create(data);
                                case 128:
                                    return SystemMessage.create(data);
                                case 512:
                                    return SnapStubMessage.create(data);
                                default:
                                    return UnknownMessage.create(data);
                            }
                        }
                    });

    /**
     * These collaborators get no setup here; ChatMessageStore.createInstance assigns them, and
     * describeMemberEvent, resolveName and MessageBuilder dereference them.
     */
    public ProfileContact profile;
    public RecentsController recents;
    public Context context;
    ClientInfo requestIds;
    WimController protoController;
    LinkParser linkParser;

    public AvatarLoader avatars;

    /**
     * Returns the same wrapper for the same MessageData object while it stays cached; a distinct
     * but equal MessageData gets its own wrapper, because keys compare by identity.
     */
    public final ChatMessage toMessage(MessageData data) {
        return cache.getUnchecked(data);
    }

    /**
     * Changes the row in place so the loader would build a SystemMessage (masked type 128); a row
     * that already went through toMessage keeps its cached wrapper, since the cache does not see
     * the change.
     */
    public static void markAsPlainText(MessageData copy) {
        copy.mimeType = "text/plain";
        copy.type = 128;
    }

    public static boolean hasText(RobustoMessage message) {
        return !TextUtils.isEmpty(message.text);
    }

    public static boolean hasModifiedInfo(RobustoMessage message) {
        return message.chat != null && message.chat.modifiedInfo != null;
    }

    public static boolean isEventClass(RobustoMessage message) {
        return "event".equals(message.messageClass);
    }

    public static boolean hasMemberEvent(RobustoMessage message) {
        return message.chat != null && message.chat.memberEvent != null;
    }

    /**
     * contactKey is the actor. Its name is the profile name when it is the current user; otherwise
     * it is the recents name or the raw key, HTML-encoded, and member names get the same lookup.
     * Unknown event types return null.
     */
    public final String describeMemberEvent(ChatMemberEvent memberEvent, String contactKey) {
        final String memberName;
        if (contactKey.equals(profile.getKey())) {
            memberName = profile.getName();
        } else {
            memberName = TextUtils.htmlEncode(resolveName(contactKey));
        }
        final MemberEventType memberEventType = memberEvent.type;
        switch (memberEventType) {
            // The current user's own invite reads as joining; anyone else's reads as an
            // invitation.
            case invite:
                return contactKey.equals(profile.getKey())
                        ? context.getString(R.string.conference_user_joined, memberName)
                        : context.getString(R.string.conference_event_invited, memberName);
            case kicked:
                return context.getString(R.string.conference_event_turned_out, memberName);
            case leave:
                return context.getString(R.string.conference_event_user_detached, memberName);
            case addMembers:
            case delMembers:
                int resId = memberEventType == MemberEventType.delMembers
                        ? R.string.conference_event_deleted
                        : R.string.conference_event_user_invited;
                String[] members = memberEvent.members;
                // The problem is reported rather than thrown, so callers receive null for this
                // event.
                if (members == null) {
                    ErrorReporter.report(new IllegalArgumentException("Members is null for addMembers event"));
                    return null;
                }
                List<String> membersStr = new ArrayList<>(members.length);
                for (final String rawMember : members) {
                    String member = Person.stripUinSuffix(rawMember);
                    final String formattedName;
                    // Members are compared after Person.stripUinSuffix; in addMembers, a member
                    // equal to the actor reads as the actor joining, while delMembers always uses
                    // the deletion string.
                    if (memberEventType != MemberEventType.delMembers && member.equals(contactKey)) {
                        formattedName = context.getString(R.string.conference_user_joined, memberName);
                    } else {
                        final String name = TextUtils.htmlEncode(resolveName(member));
                        formattedName = context.getString(resId, memberName, name);
                    }
                    membersStr.add(formattedName);
                }
                // For addMembers by actor k1 with members k1 and k2, the result is the joined
                // string for k1, then ", ", then the invited string filled with k1 and k2.
                return TextUtils.join(", ", membersStr);
            default:
                return null;
        }
    }

    private String resolveName(String member) {
        final UiRecent recent = recents.getRecent(member);
        return recent != null ? recent.getName() : member;
    }

    public final MessageBuilder newBuilder() {
        return new MessageBuilder();
    }

    public final class MessageBuilder {
        public int type;
        public String text;
        public String mimeType;
        public String fileId;
        public long duration;
        /**
         * Set when the builder is created, so protoController must already be assigned; fromSnap
         * overwrites it.
         */
        public long creationTime
                = protoController.getTimestamp();
        public long extraId;
        public boolean telechat;
        public long requestId;
        public UiContact contact;
        public String ownerName;
        public String ownerId;

        public String url;

        /**
         * Defaults to plain text of type 1. If extractUrl finds a usable link, parseLinkData
         * replaces type, fileId, mimeType and url; a single link outside the known prefixes gives
         * type 64 with null mimeType and fileId.
         */
        public final MessageBuilder withText(String text) {
            this.type = 1;
            this.text = text;
            this.mimeType = "text/plain";
            String url = LinkParser.extractUrl(text);
            if (url != null) {
                final LinkParser.LinkData linkData = LinkParser.parseLinkData(url);
                this.type = linkData.type;
                this.fileId = linkData.fileId;
                this.mimeType = linkData.mimeType;
                this.url = linkData.url;
            }
            return this;
        }

        public final MessageBuilder fromSnap(String text, SnapItem snapItem) {
            this.type = snapItem.snap.type;
            this.text = text;
            // An uploaded snap keeps its link (ttl id) in extraData, a synced one its link code in previewUrl.
            this.fileId = TextUtils.isEmpty(snapItem.media.extraData) ? snapItem.media.previewUrl : snapItem.media.extraData;
            this.duration = snapItem.snap.duration;
            // Each snap field goes into the builder slot that build copies to the same MessageData
            // field: sizeBytes via creationTime, lastModified via extraId, sourceUrl via
            // ownerName.
            this.creationTime = snapItem.snap.sizeBytes;
            this.extraId = snapItem.snap.lastModified;
            this.ownerId = snapItem.snap.ownerSn;
            this.url = snapItem.media.url;
            this.ownerName = snapItem.snap.sourceUrl;
            this.mimeType = snapItem.media.mimeType;
            return this;
        }

        /**
         * contact must be set, and profile supplies the sender fields. The MessageData is new, so
         * toMessage always loads a fresh ChatMessage for it.
         */
        public final ChatMessage build() {
            MessageData data = new MessageData();
            data.peerSn = contact.getKey();
            data.body = contact.getName();
            data.contactSn = profile.getKey();
            data.senderName = profile.getName();
            // Empty owner fields fall back to the current user's key and name.
            data.ownerSn = TextUtils.isEmpty(ownerId) ? data.contactSn : ownerId;
            data.sourceUrl = TextUtils.isEmpty(ownerName) ? data.senderName : ownerName;
            data.text = this.text;
            data.url = this.url;
            data.type = this.type;
            data.mimeType = this.mimeType;
            // previewUrl is the field that getFileId and getPreviewFileId read.
            data.previewUrl = this.fileId;
            data.extraData = this.fileId;
            data.duration = this.duration;
            data.sizeBytes = this.creationTime;
            data.lastModified = this.extraId;
            // A requestId of 0 means unset, so a new one is drawn from ClientInfo.nextId().
            if (this.requestId == 0) {
                data.requestId = ClientInfo.nextId();
            } else {
                data.requestId = this.requestId;
            }
            data.telechatMessage = this.telechat;
            return toMessage(data);
        }
    }
}
