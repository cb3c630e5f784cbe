/*
 * On each broadcast, fills NotificationDismissReceiver's two collaborators from their singletons
 * before the parent handler uses them.
 */
package life.o;

import android.content.Context;
import android.content.Intent;

import ru.pelraro.woof.chat.ChatAlertNotifier;
import ru.pelraro.woof.mute.RecentsNotifierImpl;

public final class NotificationDeletedReceiver_
    extends NotificationDismissReceiver
{


    @Override
    public final void onReceive(Context context, Intent intent) {
        chatStore = ChatAlertNotifier.getInstance(context);
        notificationStore = RecentsNotifierImpl.getInstance(context);
        super.onReceive(context, intent);
    }

}
