/*
 * Receives Firebase push messages and turns them into Android notifications. onMessageReceived
 * first handles a legacy open_screen deep link. Otherwise PushType.parse picks an enum constant
 * from the type field, and that constant's dispatch reads the payload, fills a
 * Notifications.Builder for the target screen and passes the resulting PendingIntent to
 * showNotification. showNotification takes title and body from the message's notification block or
 * its data and posts the result through notifier. Missing fields raise BadPushException, which is
 * thrown sneakily through methods that don't declare it and reported to CrashReporter in one
 * catch. The notificationId, notifications and notifier fields are not assigned here, yet dispatch
 * and showNotification read them, so they must be set before a message is handled.
 */
package ru.pelraro.util.gcm;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import life.o.MainActivity_;
import life.o.R;
import life.o.Navigation.Screen;

import lombok.SneakyThrows;

import ru.pelraro.util.CrashReporter;
import ru.pelraro.woof.controller.profile.ProfileController;
import ru.pelraro.woof.notification.Notifications;
import ru.pelraro.woof.notification.Notifier;
import ru.pelraro.woof.statistics.DeferredStat;
import ru.pelraro.woof.statistics.St;
import ru.pelraro.woof.statistics.Statistics;
import ru.pelraro.woof.util.Logger;

public class GcmPushHandleService extends FirebaseMessagingService {
    /**
     * Checked exception for malformed pushes. getRequiredParam, Contact.dispatch and
     * showNotification throw it through SneakyThrows, and only onMessageReceived catches it.
     */
    private static class BadPushException extends Exception {
        public BadPushException(final String detailMessage) {
            super(detailMessage);
        }
    }

    /**
     * Each constant overrides dispatch for one push type; UNKNOWN keeps the default, which shows
     * nothing.
     */
    private static enum PushType {
        NewSnap {
            @Override
            protected void dispatch(GcmPushHandleService service, RemoteMessage message) {
                // Both parameters are required: an absent or empty sn or title throws
                // BadPushException before any notification is built.
                final String sn = getRequiredParam(message, "sn");
                final String title = getRequiredParam(message, "title");

                Notifications.Builder notification = service.notifications.forScreen(Screen.SNAP_STORY);
                notification.sn = sn;
                notification.title = title;
                notification.stat = St.defer(Statistics.Notification.class).newSnap();
                // The int notificationId is boxed and so is never null, so showNotification always
                // sets it as the badge number. OpenScreen and Contact pass null and set no badge.
                service.showNotification(message, notification.build(service.notifications.context), service.notificationId);

                // The statistic is sent only after showNotification returns, so a push that fails
                // there is not counted as newSnap.
                St.send(Statistics.Push.class).newSnap();
            }
        },
        SnapReply {
            @Override
            protected void dispatch(GcmPushHandleService service, RemoteMessage message) {
                final String sn = getRequiredParam(message, "sn");
                // A non-numeric replySnapId makes parseLong throw NumberFormatException, a
                // RuntimeException that onMessageReceived reports.
                final long replySnapId = Long.parseLong(getRequiredParam(message, "replySnapId"));

                Notifications.Builder notification = service.notifications.forScreen(Screen.SNAP_REPLY);
                notification.sn = sn;
                notification.replySnapId = replySnapId;
                notification.stat = St.defer(Statistics.Notification.class).snapReply();
                service.showNotification(message, notification.buildWithStamp(service.notifications.context), service.notificationId);

                St.send(Statistics.Push.class).snapReply();
            }
        },
        OpenScreen {
            @Override
            protected void dispatch(GcmPushHandleService service, RemoteMessage message) {
                // An absent or empty screen becomes null, which finds no entry because the map has
                // no null key.
                final String screenId = getOptionalParam(message, "screen");
                final ScreenEntry screenEntry = screenEntries.get(screenId);

                Screen screen;
                DeferredStat stat;
                // Known ids reuse the DeferredStat created at registration. Unknown ids are
                // reported but still show a notification that opens the camera: for example,
                // screen=Settings yields Screen.CAMERA with an openScreen stat tagged Settings.
                if (screenEntry != null) {
                    screen = screenEntry.screen;
                    stat = screenEntry.stat;
                } else {
                    CrashReporter.report(new IllegalArgumentException("Unsupported or missing screen id: " + screenId));
                    screen = Screen.CAMERA;
                    stat = St.defer(Statistics.Notification.class).openScreen(screenId);
                }

                Notifications.Builder notification = service.notifications.forScreen(screen);
                notification.stat = stat;
                service.showNotification(message, notification.build(service.notifications.context), null);

                // The raw id is counted even when it was unrecognised or null.
                St.send(Statistics.Push.class).openScreen(screenId);
            }
        },
        Contact {
            @Override
            @SneakyThrows
            public void dispatch(final GcmPushHandleService service,
                                 final RemoteMessage message) {
                // Either stamp or sn identifies the chat. When both are present, the stamp wins
                // and the conflict is only reported, not rejected.
                final String stamp = getOptionalParam(message, "stamp");
                final String sn = getOptionalParam(message, "sn");
                if (!TextUtils.isEmpty(stamp) && !TextUtils.isEmpty(sn)) {
                    CrashReporter.report(new IllegalArgumentException("Both stamp and sn are excessive: screenName is ignored"));
                }

                String chatId = !TextUtils.isEmpty(stamp) ? stamp : sn;
                // With neither value present, the push is rejected as bad.
                if (TextUtils.isEmpty(chatId)) {
                    throw new BadPushException("Missing required chat id");
                }

                Notifications.Builder notification = service.notifications.forScreen(Screen.CONTACT);
                notification.chatId = chatId;
                notification.stat = St.defer(Statistics.Notification.class).contact();
                service.showNotification(message, notification.buildWithStamp(service.notifications.context), null);

                St.send(Statistics.Push.class).contact();
            }
        },
        UNKNOWN;

        /**
         * Maps the type field to a constant by exact, case-sensitive name. A missing type, or any
         * unrecognised value such as newSnap in lower case, falls back to UNKNOWN instead of
         * throwing.
         */
        public static PushType parse(final Map<String,String> data) {
            PushType pushType;
            try {
                String type = data.get("type");
                pushType = type == null ? UNKNOWN : PushType.valueOf(type);
            } catch (IllegalArgumentException e) {
                pushType = UNKNOWN;
            }
            return pushType;
        }

        /**
         * Default for UNKNOWN: no notification is shown, only a log line and an unsupportedPush
         * count.
         */
        protected void dispatch(GcmPushHandleService service, RemoteMessage message) {
            Logger.log("Unknown push type: {}", getOptionalParam(message, "type"));
            St.send(Statistics.Push.class).unsupportedPush();
        }
    }

    /**
     * Screen ids accepted by OpenScreen pushes, each paired with a DeferredStat created once; the
     * map is read-only after class initialisation.
     */
    private static final Map<String, ScreenEntry> screenEntries;

    static {
        HashMap<String, ScreenEntry> entries;

        entries = new HashMap<>();
        registerScreen(entries, "CameraFront", Screen.CAMERA_FRONT);
        registerScreen(entries, "Showcase", Screen.SHOWCASE);
        registerScreen(entries, "Recents", Screen.RECENTS);
        registerScreen(entries, "MyProfile", Screen.PROFILE);

        screenEntries = Collections.unmodifiableMap(entries);
    }

    /**
     * Used as the badge number for NewSnap and SnapReply notifications.
     */
    int notificationId;

    Notifications notifications;

    Notifier notifier;

    ProfileController profileController;

    @Override
    public final void onMessageReceived(final RemoteMessage message) {
        // Logging and the call that follows run before the null check on the data map, so they
        // also see pushes that are dropped below.
        Logger.log("Message {}", message.getData());
        ru.pelraro.libverify.api.c.b(this, message.getFrom(), message.getData());

        final Map<String,String> data = message.getData();
        // A push without a data map is reported and dropped. The parameter helpers call
        // getData().get directly and rely on this check.
        if (data == null) {
            CrashReporter.report(new IllegalArgumentException("Push without data"));
            return;
        }

        final String deepLink = data.get("open_screen");
        try {
            // makes the catch of the sneakily thrown BadPushException legal
            if (false) {
                throw (BadPushException) null;
            }
            // A non-empty open_screen takes priority over type. The link opens in MainActivity_,
            // reusing an instance already on top; NEW_TASK is needed because a service is not an
            // activity. Type-based dispatch is then skipped.
            if (!TextUtils.isEmpty(deepLink)) {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
                intent.setClass(getApplicationContext(), MainActivity_.class);
                intent.addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK);

                showNotification(message,
                        PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT),
                        null);

                St.send(Statistics.Push.class).legacyDeepLinkPush();
                return;
            }

            final PushType pushType = PushType.parse(data);
            pushType.dispatch(this, message);

        } catch (final BadPushException | RuntimeException e) {
            // Any BadPushException or RuntimeException from parsing or dispatch ends here and is
            // reported, so a bad push does not escape onMessageReceived.
            CrashReporter.report(e);
        }
    }

    @Override
    public final void onSendError(final String id, Exception e) {
        // Send errors are only logged; nothing is retried.
        Logger.log("Send error: {} {}", id, e);
    }

    /**
     * Each registered id also gets its own openScreen stat carrying that id; for example,
     * MyProfile maps to Screen.PROFILE.
     */
    private static void registerScreen(Map<String,ScreenEntry> entries, String id, Screen screen) {
        entries.put(id, new ScreenEntry(screen, St.defer(Statistics.Notification.class).openScreen(id)));
    }

    /**
     * Empty strings are normalised to null, so callers need only one absence check.
     */
    private static String getOptionalParam(RemoteMessage message, String name) {
        final String value = message.getData().get(name);
        return TextUtils.isEmpty(value) ? null : value;
    }

    /**
     * Declared without throws; SneakyThrows lets BadPushException pass up to the catch in
     * onMessageReceived.
     */
    @SneakyThrows
    private static String getRequiredParam(RemoteMessage message, String name) {
        final String value = message.getData().get(name);
        if (TextUtils.isEmpty(value)) {
            throw new BadPushException("Missing required parameter " + name);
        }
        return value;
    }

    @SneakyThrows
    private void showNotification(RemoteMessage message, PendingIntent contentIntent, Integer notificationId) {
        final RemoteMessage.Notification rawNotification = message.getNotification();

        // When the message has a notification block, it supplies both title and body, and the data
        // fields are ignored; otherwise both come from the data.
        final String title = rawNotification != null ? rawNotification.getTitle() : getOptionalParam(message, "title");
        final String text = rawNotification != null ? rawNotification.getBody() : getOptionalParam(message, "body");
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(text)) {
            throw new BadPushException("Missing title and body. Has notification: " + (rawNotification != null) + ", title=" + title + ", body=" + text);
        }

        // When the title is empty, the body is promoted to the title line: body "Hi" with no title
        // shows title "Hi" and empty text.
        final NotificationCompat.Builder notification = new NotificationCompat.Builder(this)
            .setSmallIcon(R.drawable.ic_notification_small)
            .setContentTitle(TextUtils.isEmpty(title) ? text : title)
            .setContentText(TextUtils.isEmpty(title) ? "" : text)
            .setAutoCancel(true);

        notification.setContentIntent(contentIntent);
        // Null means no badge number is set on the notification.
        if (notificationId != null) {
            notification.setNumber(notificationId);
        }

        Logger.log("Show notification");
        // Every push type posts to the ANNOUNCE channel.
        notifier.show(Notifier.Channel.ANNOUNCE, notification.build());
    }

    /**
     * Immutable pairing of a target screen with the statistic attached to its notification.
     */
    private static final class ScreenEntry {
        final Screen screen;
        final DeferredStat stat;

        private ScreenEntry(Screen screen, DeferredStat stat) {
            this.screen = screen;
            this.stat = stat;
        }
    }
}
