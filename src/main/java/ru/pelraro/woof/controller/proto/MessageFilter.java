package ru.pelraro.woof.controller.proto;

import java.util.concurrent.TimeUnit;

import net.hockeyapp.crash.LimitedException;

import ru.pelraro.util.ErrorReporter;
import ru.pelraro.woof.controller.profile.Profile;
import ru.pelraro.woof.controller.profile.ProfileStore;
import ru.pelraro.woof.controller.recents.RecentsController;
import ru.pelraro.woof.controller.recents.UiRecent;
import ru.pelraro.woof.dao.MessageData;

/**
 * Decides which stored messages count as unread for notifications.
 */
public class MessageFilter {
    private static final long ONE_DAY_MS = TimeUnit.DAYS.toMillis(1);
    ProtoClient api;
    RecentsController recents;
    ProfileStore profiles;
    ru.pelraro.woof.chat.MessageFilter chatFilter;

    /**
     * One day before the current API time.
     */
    public final long getCutoffTimestamp() {
        return api.getTimestamp() - ONE_DAY_MS;
    }

    /**
     * Chat messages must first pass the outgoing or incoming filter, depending on whether the
     * profile's login sent them; with no profile, nothing is unread.
     */
    public final boolean isUnread(MessageData message, long cutoffTimestamp) {
        final boolean accepted;
        if (message.telechatMessage) {
            Profile profile = profiles.getProfile();
            if (profile == null) return false;
            if (profile.credentials.getLogin().equals(message.contactSn)) {
                accepted = ru.pelraro.woof.chat.MessageFilter.acceptsOutgoing(message);
            } else {
                accepted = ru.pelraro.woof.chat.MessageFilter.acceptsIncoming(message);
            }
            if (!accepted) return false;
        }

        UiRecent recent = recents.getRecent(message.peerSn);
        if (recent == null) {
            // A message without a recent is reported (rate limited) and treated as read.
            ErrorReporter.report(new LimitedException(new IllegalStateException("No recent for message contact: " + message.peerSn)));
            return false;
        }
        // Messages newer than the cutoff are never unread here; for @chat.agent contacts every
        // older message counts; otherwise it is unread only when its id is below lastReadId.
        return message.timestamp > cutoffTimestamp
                ? false
                : recent.recent.sn.endsWith("@chat.agent")
                ? true
                : recent.recent.lastReadToSend > message.getHistoryId();
    }
}
