/*
 * Receives Firebase messages, logs their data and passes the sender and data to an external call.
 * When the data holds a non-empty "open_screen" link plus a non-empty title and body, it posts a
 * notification that opens MainActivity_ with that link as the intent data. A message with no data
 * map, or any exception while building the notification, is sent to ErrorReporter instead of being
 * thrown.
 */
package ru.pelraro.util.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import life.o.MainActivity_;
import life.o.R;

import ru.pelraro.util.ErrorReporter;
import ru.pelraro.woof.controller.profile.ProfileStore;
import ru.pelraro.woof.util.Logger;

public class PushHandleService extends FirebaseMessagingService
{
    @Override
    public final void onMessageReceived(RemoteMessage message)
    {
        Logger.logPush("Message {}", message.getData());
        // This runs before the null check below, so it is handed the data map even when it is
        // null.
        ru.pelraro.libverify.api.c.a(this, message.getFrom(), message.getData());
        Map<String, String> data = message.getData();

        if(data == null)
        {
            ErrorReporter.report(new IllegalArgumentException("Push without data"));
        }
        else
        {
            try
            {
                String deepLink = data.get("open_screen");
                // Without a link no notification is built and nothing is reported.
                if(! TextUtils.isEmpty(deepLink))
                {
                    String title;
                    // The notification payload takes priority: if it exists, its title and body
                    // are used even when empty, and the "title"/"body" data fields are not
                    // consulted.
                    RemoteMessage.Notification notification = message.getNotification();
                    if(notification != null)
                    {
                        title = notification.getTitle();
                    }
                    else
                    {
                        title = message.getData().get("title");
                    }

                    String body;
                    if(notification != null)
                    {
                        body = notification.getBody();
                    }
                    else
                    {
                        body = message.getData().get("body");
                    }

                    // If either text is missing nothing is posted and no error is reported.
                    if(!TextUtils.isEmpty(title) && !TextUtils.isEmpty(body))
                    {
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
                        // CLEAR_TOP with SINGLE_TOP lets an existing MainActivity_ at the top of
                        // the stack receive the link instead of a new instance being created;
                        // NEW_TASK is needed because a service context starts the activity.
                        intent.setClass(getApplicationContext(), MainActivity_.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                        | Intent.FLAG_ACTIVITY_NEW_TASK) ;

                        // With request code 0 and FLAG_UPDATE_CURRENT, a later push whose intent
                        // is equal to an earlier one updates the existing PendingIntent instead of
                        // creating another.
                        final PendingIntent pendingIntent = PendingIntent.getActivity(
                                getApplicationContext(),
                                0,
                                intent,
                                PendingIntent.FLAG_UPDATE_CURRENT
                        );

                        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                                .setSmallIcon(R.drawable.ic_notification_small)
                                .setContentTitle(title)
                                .setContentText(body)
                                .setAutoCancel(true);

                        notificationBuilder.setContentIntent(pendingIntent);

                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // The fixed id 1 makes each new push replace the previous notification, so
                        // at most one of these is shown at a time.
                        notificationManager.notify(1, notificationBuilder.build());
                    }
                }
            }
            catch(Exception e)
            {
                // The data map's text becomes the message of the reported exception, so the report
                // shows which push failed.
                ErrorReporter.report(new IllegalArgumentException(data.toString(), e));
            }
        }
    }

    @Override
    public final void onSendError(String s, Exception e)
    {
        Logger.logPush("Send error: {} {}", s, e);
    }

    /**
     * Assigned by GcmPushHandleService_ in its onCreate before the base onCreate runs.
     */
    ProfileStore profileManager;
}
