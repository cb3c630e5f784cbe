/*
 * Builds the intents that open MainActivity on a chosen screen, optionally carrying a contact key,
 * a shared item and per-chat sn and lastHistoryId arrays. createBuilder starts an IntentBuilder
 * for a launch mode; callers fill its fields, then buildIntent or buildPendingIntent assemble the
 * result. putRecentExtras is also used for delete intents.
 */
package ru.pelraro.woof.mute;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import life.o.ContainerHost;
import life.o.MainActivity_;

import ru.pelraro.woof.chat.ChatSender;
import ru.pelraro.woof.controller.recents.UiRecent;
import ru.pelraro.woof.dao.UiContact;

public class NotificationIntentFactory {

    public Context context;

    public final IntentBuilder createBuilder(ContainerHost.LaunchMode mode) {
        final IntentBuilder builder = new IntentBuilder();
        builder.screen = mode;
        return builder;
    }

    public final class IntentBuilder {
        ContainerHost.LaunchMode screen;
        UiContact contact;
        List<UiRecent> recents;
        public ChatSender.ShareItem sentEntity;

        public final Intent buildIntent(Context context) {
            // NEW_TASK lets a non-activity context start the activity; CLEAR_TOP with SINGLE_TOP
            // reuses a running MainActivity instead of stacking another. A null contact gives a
            // null contact extra.
            final Intent intent = MainActivity_.builder(context)
                    .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .setDestinationScreen(screen)
                    .extra(ContainerHost.LaunchMode.EXTRA_CONTACT_SCREEN_NAME, contact == null ? null : contact.getKey())
                    .extra(ContainerHost.LaunchMode.EXTRA_SENT_ENTITY, sentEntity)
                    .get();
            if (recents != null) {
                putRecentExtras(recents, intent);
            }
            return intent;
        }

        public final PendingIntent buildPendingIntent(Context context) {
            // Request code 0 with FLAG_CANCEL_CURRENT cancels any matching earlier PendingIntent,
            // so its old extras can no longer be sent.
            return PendingIntent.getActivity(context, 0, buildIntent(context), PendingIntent.FLAG_CANCEL_CURRENT);
        }
    }

    static void putRecentExtras(List<UiRecent> list, Intent intent) {
        // Two parallel arrays indexed like the list: for recents [a, b], index 1 holds b's
        // lastHistoryId and b's sn. An empty list gives empty arrays.
        final long[] lastSeenIds = new long[list.size()];
        final String[] recentIds = new String[list.size()];
        for (int i = 0; i < lastSeenIds.length; i++) {
            final UiRecent item = list.get(i);
            lastSeenIds[i] = item.recent.lastHistoryId;
            recentIds[i] = item.recent.sn;
        }
        intent.putExtra("ru.pelraro.woof.EXTRA_LAST_SEEN_IDS", lastSeenIds);
        intent.putExtra("ru.pelraro.woof.EXTRA_RECENT_IDS", recentIds);
    }
}
