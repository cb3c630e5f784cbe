/*
 * Turns the recents list into at most one status-bar notification, posted and cancelled under id
 * 1. updateNotifications loads recents, keeps the chats that pass the open-chat, unseen, pin and
 * mute checks, and wraps them in a SingleChatState for one chat or a MultiChatState for several;
 * showNotification posts it unless it equals currentState, and cancelNotification clears it and
 * resets currentState to emptyState. Each state builds its own NotificationCompat builder, tap and
 * delete intents and, for one chat, a circular avatar icon. The package-private fields are filled
 * in by a subclass such as RecentsNotifierImpl before use.
 */
package ru.pelraro.woof.mute;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import life.o.ContainerHost;
import life.o.NotificationDeletedReceiver_;
import life.o.R;

import ru.pelraro.util.LoadResult;
import ru.pelraro.woof.AppState;
import ru.pelraro.woof.avatar.AvatarDrawables;
import ru.pelraro.woof.avatar.AvatarLoader;
import ru.pelraro.woof.chat.MessageRingtoneNotifier;
import ru.pelraro.woof.chat.message.ChatHistory;
import ru.pelraro.woof.controller.registration.RegistrationBase;
import ru.pelraro.woof.controller.profile.ProfileStore;
import ru.pelraro.woof.controller.recents.ExistingContactFilter;
import ru.pelraro.woof.controller.recents.RecentsController;
import ru.pelraro.woof.controller.recents.UiRecent;
import ru.pelraro.woof.loader.ImageLoader;
import ru.pelraro.woof.settings.AppFeature;
import ru.pelraro.woof.util.ContactsHelper;
import ru.pelraro.woof.util.DeviceUtils;
import ru.pelraro.woof.util.Logger;

public class TypingSender {

    /**
     * Sentinel for nothing shown: its anonymous class differs from both real states, so equals
     * never matches them and the first real state after a cancel is posted; getNotification on it
     * throws UnsupportedOperationException.
     */
    public final NotificationState emptyState = new NotificationState(Collections.<UiRecent>emptyList(), false) {
        @Override
        public Notification getNotification() {
            throw new UnsupportedOperationException();
        }
    };

    Context context;

    AppState appState;

    String appName;
    String okText;

    ContactsHelper recentsSource;
    ExistingContactFilter recentsCache;
    ImageLoader loader;
    ChatHistory chatRepository;
    public RecentsController recentsController;

    NotificationIntentFactory intentFactory;
    AvatarLoader avatarLoader;
    RegistrationBase syncState;
    NotificationManagerCompat compatManager;

    /**
     * Sn of the chat currently open, whose recent is skipped; null skips nothing, since
     * sn.equals(null) is false.
     */
    private String currentChatId;

    ProfileStore profileController;

    MuteManager notificationListener;

    int chatColor;
    int memeColor;
    int avatarColor;
    Bitmap avatarBitmap;
    Bitmap largeIcon;
    int largeIconSize;
    int avatarSize;

    MessageRingtoneNotifier chatStore;

    /**
     * Last state posted, or emptyState after a cancel; volatile, so a value written on one thread
     * is visible to readers on another.
     */
    public volatile NotificationState currentState = emptyState;
    int rightIconId;

    public void updateNotifications() {
        // No notification work while the profile is incomplete; whatever is shown stays as it is.
        if (syncState.isProfileIncomplete()) {
            return;
        }
        // The LoadResult from recentsSource is handed back through recycle in the finally block,
        // even if load or the filtering throws.
        LoadResult result = recentsSource.obtain();
        List<UiRecent> contactRecents;
        PendingNotifications pending;

        try {
            recentsController.load(result, recentsCache);

            contactRecents = result.getItems();
            pending = new PendingNotifications();
            // With no profile nothing is collected, so the notification is cancelled below, though
            // unread counts are still updated.
            if (profileController.getProfile() != null) {
                for (UiRecent r : contactRecents) {
                    // the chat that is open right now gets no notification
                    if (r.recent.sn.equals(currentChatId)) {
                        continue;
                    }
                    // Nothing new: the id a dismissed notification showed up to has reached the last message id.
                    if (r.recent.lastNotificationSeenId >= r.recent.lastHistoryId) {
                        continue;
                    }
                    // Only pinned or isMuted() recents are candidates, and
                    // notificationListener.isMuted by sn then removes any of them; e.g. a pinned
                    // chat whose sn the listener reports muted is skipped.
                    boolean isShElem = r.isPinned() || r.isMuted();
                    boolean isMuted = notificationListener.isMuted(r.recent.sn);
                    if (!isShElem || isMuted) {
                        continue;
                    }
                    pending.items.add(r);
                    // Becomes true when any kept recent has isMuted(); it is later passed as the
                    // state's isChat flag, which picks chatColor over memeColor.
                    if (r.isMuted()) {
                        pending.hasMention = true;
                    }
                }
            }
            // Unread counts are updated from the full loaded list, not only the kept items.
            chatStore.updateUnread(contactRecents);
        } finally {
            recentsSource.recycle(result);
        }
        if (pending.isEmpty()) {
            cancelNotification();
        } else {
            if (pending.isEmpty()) {
                throw new IllegalArgumentException();
            }
            // One kept recent gives a SingleChatState with avatar and chat title; two or more give
            // a MultiChatState listing each name.
            NotificationState data = pending.items.size() == 1
                    ? new SingleChatState(pending.items.get(0), pending.hasMention)
                    : new MultiChatState(pending.items, pending.hasMention);
            showNotification(data);
        }
    }

    void showNotification(NotificationState data) {
        // equals compares class, isChat and the recents list, so rebuilding the same set of chats
        // does not post again.
        if (data.equals(currentState)) {
            return;
        }

        currentState = data;
        Notification notification = data.getNotification();

        try {
            // Id 1 matches cancel and the delete intent's EXTRA_NOTIFICATION_ID; a
            // SecurityException is logged instead of propagated.
            this.compatManager.notify(1, notification);
        } catch (SecurityException ex) {
            Logger.logError(AppFeature.NOTIFICATION, "safeNotify() failed", ex);
        }
    }

    void cancelNotification() {
        // Reset first, so the next non-empty state cannot equal it and will be posted; exceptions
        // from cancel are swallowed.
        currentState = emptyState;
        try {
            this.compatManager.cancel(1);
        } catch (NullPointerException ignored) {
        } catch (SecurityException ignored) {
        }
    }

    public final void setCurrentChatId(String currentChatId) {
        this.currentChatId = currentChatId;
        this.chatStore.currentSn = currentChatId;
    }

    /**
     * Opens the recents screen with sn and lastHistoryId extras for all given recents.
     */
    private PendingIntent recentsIntent(List<UiRecent> recents) {
        NotificationIntentFactory intentFactory = this.intentFactory;
        NotificationIntentFactory.IntentBuilder builder = intentFactory.createBuilder(ContainerHost.LaunchMode.RECENTS);
        builder.recents = recents;
        return builder.buildPendingIntent(intentFactory.context);
    }

    /**
     * Opens the chat screen for one recent, passed as the contact so its key becomes the contact
     * extra, with its own sn and lastHistoryId extras.
     */
    private PendingIntent chatIntent(UiRecent item) {
        NotificationIntentFactory intentFactory = this.intentFactory;
        NotificationIntentFactory.IntentBuilder builder = intentFactory.createBuilder(ContainerHost.LaunchMode.CHAT);
        builder.contact = item;
        builder.recents = Collections.singletonList(item);
        return builder.buildPendingIntent(intentFactory.context);
    }

    /**
     * Same as recentsIntent but for the SHOWCASE screen.
     */
    private PendingIntent showcaseIntent(List<UiRecent> recents) {
        NotificationIntentFactory intentFactory = this.intentFactory;
        NotificationIntentFactory.IntentBuilder builder = intentFactory.createBuilder(ContainerHost.LaunchMode.SHOWCASE);
        builder.recents = recents;
        return builder.buildPendingIntent(intentFactory.context);
    }


    /**
     * Collects the recents that passed filtering plus the flag that later becomes isChat.
     */
    protected final class PendingNotifications {
        List<UiRecent> items = new ArrayList<>();
        boolean hasMention = false;

        public final boolean isEmpty() {
            return items.isEmpty();
        }
    }

    public abstract class NotificationState {

        protected final List<UiRecent> recents;

        protected final boolean isChat;

        /**
         * Private constructor, so only the states nested in TypingSender can extend it.
         */
        private NotificationState(List<UiRecent> recents, boolean isChat) {
            this.recents = recents;
            this.isChat = isChat;
        }

        protected NotificationCompat.Builder buildNotificationBuilder() {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            // NotificationCompat priority 0 (default) on Lollipop and later while the app is in
            // the foreground, otherwise 2 (max).
            builder.setPriority(DeviceUtils.isAtLeastLollipop() && appState.foreground ? 0 : 2);
            builder = builder.setSmallIcon(R.drawable.ic_notification_small);
            builder.setColor(isChat ? chatColor : memeColor);
            builder.setShowWhen(true);
            // the most recent item sets the notification time
            UiRecent latest = null;
            for (UiRecent item : recents) {
                if (latest == null || item.recent.updateTimestamp > latest.recent.updateTimestamp) {
                    latest = item;
                }
            }
            builder = builder.setWhen(latest.recent.updateTimestamp);
            // Dismissing the notification broadcasts to NotificationDeletedReceiver_ with id 1 and
            // the same sn and lastHistoryId arrays; request code 0 with FLAG_CANCEL_CURRENT
            // replaces any earlier one.
            Intent deleteIntent = new Intent(intentFactory.context, NotificationDeletedReceiver_.class);
            deleteIntent.putExtra("ru.pelraro.woof.EXTRA_NOTIFICATION_ID", 1);
            NotificationIntentFactory.putRecentExtras(recents, deleteIntent);
            // Auto-cancel is off, so tapping the notification does not dismiss it by itself.
            return builder
                    .setDeleteIntent(PendingIntent.getBroadcast(intentFactory.context, 0, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT))
                    .setAutoCancel(false);
        }

        public Notification getNotification() {
            final Notification notification = buildNotificationBuilder().build();
            // When the framework's right_icon id resolved, that view is hidden in each content
            // view that exists; headsUpContentView is read only on API 21 and later, where the
            // field exists.
            if (rightIconId != 0) {
                if (notification.contentView != null) {
                    notification.contentView.setViewVisibility(rightIconId, View.INVISIBLE);
                }
                if (notification.bigContentView != null) {
                    notification.bigContentView.setViewVisibility(rightIconId, View.INVISIBLE);
                }
                if (Build.VERSION.SDK_INT >= 21) {
                    if (notification.headsUpContentView != null) {
                        notification.headsUpContentView.setViewVisibility(rightIconId, View.INVISIBLE);
                    }
                }
            }
            return notification;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            NotificationState that = (NotificationState) o;

            if (isChat != that.isChat) return false;
            if (!recents.equals(that.recents)) return false;

            return true;
        }

        @Override
        public int hashCode() {
            // Mixes the recents hash and isChat, the fields equals compares, so equal states hash
            // alike.
            int result = recents.hashCode();
            result = 31 * result + (isChat ? 1 : 0);
            return result;
        }

        @Override
        public String toString() {
            return "NotificationData{" +
                    "recents=" + recents +
                    '}';
        }
    }

    private final class SingleChatState extends NotificationState {

        private final UiRecent item;
        /**
         * Stays true once set for this state; setLargeIcon below depends on it.
         */
        private boolean avatarDrawn;

        private SingleChatState(UiRecent item, boolean isChat) {
            super(Collections.singletonList(item), isChat);
            this.item = item;
        }

        @Override
        public final NotificationCompat.Builder buildNotificationBuilder() {
            Bitmap avatar = null;
            // A failed load (IOException) leaves avatar null, so no large icon is drawn or
            // attached.
            try {
                Logger.logNotification("loading avatar for {}", item.recent.sn);
                avatar = avatarLoader.getAvatar(item);
                Logger.logNotification("avatar loaded {}", avatar);
            } catch (IOException ignored) {
            }
            if (avatar != null) {
                avatarDrawn = true;
                // avatarBitmap and largeIcon belong to the outer instance and are shared by every
                // SingleChatState, so both are cleared before drawing.
                avatarBitmap.eraseColor(Color.TRANSPARENT);
                largeIcon.eraseColor(Color.TRANSPARENT);
                Canvas canvas = new Canvas(avatarBitmap);
                Rect bounds = new Rect(0, 0, avatarSize, avatarSize);
                if (avatar != null) {
                    Paint paint = new Paint();
                    paint.setColor(Color.BLACK);
                    // A black circle is drawn first; SRC_IN then keeps avatar pixels only where
                    // the circle is, cropping the avatar, scaled into bounds, to a disc.
                    canvas.drawCircle(avatarSize / 2, avatarSize / 2, avatarSize / 2, paint);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    canvas.drawBitmap(avatar, null, bounds, paint);
                } else {
                    Drawable pic = AvatarDrawables.drawableForContact(item, context.getResources());
                    pic.setBounds(bounds);
                    pic.draw(canvas);
                }
                canvas = new Canvas(largeIcon);
                // Muted recents get a filled avatarColor circle behind the avatar, visible as a
                // ring around it.
                if (item.isMuted()) {
                    Paint paint = new Paint();
                    paint.setColor(avatarColor);
                    canvas.drawCircle(largeIconSize / 2, largeIconSize / 2, largeIconSize / 2, paint);
                }
                // Centres the avatar: with a 64-pixel icon and 50-pixel avatar, base = 7 and the
                // rect spans 7 to 57.
                int base = (largeIconSize - avatarSize) / 2;
                Rect rect = new Rect(base, base, largeIconSize - base, largeIconSize - base);
                canvas.drawBitmap(avatarBitmap, null, rect, null);
            }

            NotificationCompat.Builder builder = super.buildNotificationBuilder();
            if (avatarDrawn) {
                builder.setLargeIcon(largeIcon);
            }
            // In-contacts recents open the showcase, otherwise isMuted() ones open recents,
            // otherwise the chat itself.
            builder.setContentIntent(item.isInContacts() ? showcaseIntent(recents)
                    : item.isMuted() ? recentsIntent(recents) : chatIntent(item));

            return builder
                    .setContentTitle(item.getName());
        }
    }

    private final class MultiChatState extends NotificationState {

        private MultiChatState(List<UiRecent> recents, boolean isChat) {
            super(recents, isChat);
        }

        @Override
        public final NotificationCompat.Builder buildNotificationBuilder() {
            // One inbox line per recent name, in list order.
            NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
            for (UiRecent item : recents) {
                style.addLine(item.getName());
            }
            NotificationCompat.Builder builder = super.buildNotificationBuilder().setStyle(style);

            PendingIntent pendingIntent = null;
            // Any recent outside contacts sends the tap to the recents screen; only when all are
            // in contacts does it open the showcase. E.g. [in contacts, not in contacts] opens
            // recents.
            for (UiRecent item : recents) {
                if (!item.isInContacts()) {
                    pendingIntent = recentsIntent(recents);
                    break;
                }
            }
            if (pendingIntent == null) {
                pendingIntent = showcaseIntent(recents);
            }
            builder.setContentIntent(pendingIntent);
            // The app name is set as the title only below API 24.
            if (Build.VERSION.SDK_INT < 24) {
                builder.setContentTitle(appName);
            }
            return builder;
        }
    }

}
