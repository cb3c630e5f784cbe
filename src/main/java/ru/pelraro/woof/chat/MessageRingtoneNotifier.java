/*
 * Tracks which chats are unread in unreadSns and plays the notification sound and vibration when a
 * chat newly enters that set. updateUnread goes through the recent list, adding or removing each
 * chat depending on mute state, pinned or muted flags and whether it is the open chat. It alerts
 * only after the first load.
 */
package ru.pelraro.woof.chat;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationManagerCompat;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.util.ErrorReporter;
import ru.pelraro.woof.controller.VibrationHelper;
import ru.pelraro.woof.controller.recents.ExistingContactFilter;
import ru.pelraro.woof.controller.recents.RecentsController;
import ru.pelraro.woof.controller.recents.UiRecent;
import ru.pelraro.woof.mute.MuteManager;
import ru.pelraro.woof.util.ContactsProvider;

public class MessageRingtoneNotifier {

    ExistingContactFilter recentsCache;

    RecentsController recents;

    ContactsProvider resourcePool;

    VibrationHelper alertHelper;

    AudioManager audioManager;

    /**
     * Chat sns currently counted as unread. Only updateUnread adds or removes entries.
     */
    public final Set<String> unreadSns = new HashSet<>();

    boolean loaded;
    /**
     * Sn of the chat currently open. Its pinned entries are removed rather than triggering an
     * alert.
     */
    public String currentSn;
    boolean active;

    MuteManager muteManager;

    private final NotificationManagerCompat notificationManager;


    public MessageRingtoneNotifier(Context context) {
        this.notificationManager = NotificationManagerCompat.from(context);
    }

    public final void updateUnread(List<UiRecent> recents) {
        boolean newestUnreadChats = false;
        for (UiRecent item : recents) {
            String snx = item.recent.sn;
            // Once mutes have loaded, a chat muted in the manager is dropped, whatever its pinned
            // or muted flags say.
            if (muteManager.isMuted(snx) && active) {
                unreadSns.remove(snx);
            } else if (item.isPinned() || item.isMuted()) {
                // For the open chat, a muted item stays in the set without sounding an alert;
                // otherwise the chat is removed.
                if (snx.equals(currentSn)) {
                    if (item.isMuted()) {
                        unreadSns.add(snx);
                    } else {
                        unreadSns.remove(snx);
                    }
                } else {
                    // add returns true only when the sn was absent, so a chat already counted does
                    // not alert again.
                    if (unreadSns.add(snx)) {
                        newestUnreadChats = true;
                    }
                }
            } else {
                unreadSns.remove(snx);
            }
        }
        // loaded is false during the first load, so the initial set is filled without a sound.
        if (newestUnreadChats && loaded) {
            playRingtone();
        }
    }

    void playRingtone() {
        if (notificationManager.areNotificationsEnabled()) {

            alertHelper.vibrateIfAudible();

            // Vibration is requested before this check; the sound plays only when the ringer is in
            // normal mode, not silent or vibrate.
            boolean shouldPlayRingtone = audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
            if (shouldPlayRingtone) {
                try {
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(appContext, notification);
                    if (r != null) {
                        r.play();
                    }
                } catch (Exception e) {
                    // Ringtone failures are reported and not rethrown, so updateUnread still
                    // completes.
                    ErrorReporter.report(e);
                }
            }
        }
    }

    Context appContext;
}
