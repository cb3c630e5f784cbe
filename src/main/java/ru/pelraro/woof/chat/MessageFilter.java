/*
 * Static rules for the one-minute lifetime of ephemeral media messages. The lifetime starts when
 * startTimer first sets lastWatchedAt. Before that, a message with a positive watch count counts
 * as expired, and one without counts as having its full minute. remainingTime, progress,
 * isExpired, isExpiredAt and acceptsIncoming all follow these same rules.
 */
package ru.pelraro.woof.chat;

import java.util.concurrent.TimeUnit;

import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.chat.message.MediaMessage;
import ru.pelraro.woof.dao.MessageData;

public class MessageFilter {
	/**
	 * 60000 ms.
	 */
	public static final long LIFETIME_MS = TimeUnit.MINUTES.toMillis(1L);


    public static void startTimer(ChatMessage message) {
        // Only the first call sets the time, so viewing the message again does not extend its
        // lifetime.
        if (message.media.lastWatchedAt == 0L) {
            message.media.lastWatchedAt = System.currentTimeMillis();
        }
    }

    public static long remainingTime(ChatMessage message) {
        if (message.media.lastWatchedAt == 0L) {
            return hasCounter(message) ? 0L: LIFETIME_MS;
        } else {
            // For example, watched 45000 ms ago leaves 15000 ms; watched 70000 ms ago gives a
            // negative value, which is clamped to 0.
            long alive = System.currentTimeMillis() - message.media.lastWatchedAt;
            long left = LIFETIME_MS - alive;
            return left < 0L ? 0L : left;
        }
    }

	public static float progress(ChatMessage message) {
		long l = remainingTime(message);
		// A full lifetime gives 1.0, and 15000 ms left gives 0.25.
		return l >= LIFETIME_MS ? 1.0f : ((float) l) / LIFETIME_MS;
	}

	public static boolean isExpired(ChatMessage message) {
		long timeLeft = remainingTime(message);
		return timeLeft == 0;
	}

	public static boolean isExpiredAt(ChatMessage message, long l) {
		if (message.media.lastWatchedAt == 0L) {
			return hasCounter(message);
		} else {
			// Same rule as remainingTime but measured at time l. A result of exactly 0 left counts
			// as expired, as it does in isExpired.
			long alive = l - message.media.lastWatchedAt;
			long left = LIFETIME_MS - alive;
			return left <= 0L;
		}
	}

	public static boolean hasCounter(ChatMessage message) {
		return hasPositiveCounter(message.media);
	}

	public static boolean hasPositiveCounter(MessageData messageData) {
		return messageData.watchCount > 0;
	}

	/**
	 * Telechat messages are ephemeral: the sender keeps no local copy and no recent entry for them.
	 */
	public static boolean isTransient(ChatMessage message) {
		return message.isTelechat();
	}

	/**
	 * A message shown in the telechat viewer starts its lifetime then.
	 */
	public void onMessageSelected(ChatMessage message) {
		startTimer(message);
	}

	public static boolean isMediaMessage(ChatMessage message) {
		return message instanceof MediaMessage;
	}

	/**
	 * A media message is ready (delivered) once the server has it in the history, that is once it
	 * has a history id. A file id alone does not tell: an upload's message carries its local file's
	 * path there from the start.
	 */
	public static boolean isMediaReady(ChatMessage message) {
		return ChatMessageStore.isSynced(message);
	}

	public static boolean isViewed(MessageData messageData) {
		return messageData.views > 0;
	}

	/**
	 * An own telechat message still counts until someone has viewed it.
	 */
	public static boolean acceptsOutgoing(MessageData messageData) {
		return !isViewed(messageData);
	}

	/**
	 * Someone else's telechat message still counts until its lifetime has run out (as isExpiredAt
	 * judges it now).
	 */
	public static boolean acceptsIncoming(MessageData messageData) {
		if (messageData.lastWatchedAt == 0L) {
			return !hasPositiveCounter(messageData);
		}
		// Uses a strict comparison, so a message exactly 60000 ms after first watch is no longer
		// accepted.
		return System.currentTimeMillis() - messageData.lastWatchedAt < LIFETIME_MS;
	}
}
