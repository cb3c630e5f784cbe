/*
 * Handles the removal of a notification. For notification id 1 it clears the chat notifier's
 * unread set, deletes the listed recents and resets the notifier state to empty. Both
 * collaborators are assigned by NotificationDeletedReceiver_ before this onReceive runs.
 */
package life.o;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.pelraro.woof.chat.MessageRingtoneNotifier;
import ru.pelraro.woof.mute.TypingSender;

public class NotificationDismissReceiver
    extends BroadcastReceiver
{

    MessageRingtoneNotifier chatStore;
    TypingSender notificationStore;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing id becomes -1, and any id other than 1 is ignored.
        int id = (intent.hasExtra("ru.pelraro.woof.EXTRA_NOTIFICATION_ID")?intent.getIntExtra("ru.pelraro.woof.EXTRA_NOTIFICATION_ID", -1):-1);
        if (id == 1) {
            long[] ids = intent.getLongArrayExtra("ru.pelraro.woof.EXTRA_LAST_SEEN_IDS");
            String[] aimIds = intent.getStringArrayExtra("ru.pelraro.woof.EXTRA_RECENT_IDS");
            chatStore.unreadSns.clear();
            TypingSender unreadState = notificationStore;
            // Deletion needs both arrays; if either is missing the recents stay, but the state is
            // still reset to empty.
            if ((aimIds!= null)&&(ids!= null)) {
                unreadState.recentsController.deleteRecents(aimIds, ids);
            }
            unreadState.currentState = unreadState.emptyState;
        }
    }
}
