/*
 * Application-wide singleton that plays the new-message alert. createInstance builds it under the
 * class lock and assigns every collaborator: audio manager, recents DAO, contacts provider, mute
 * manager, vibration helper and contact filter. afterInject_ then initialises those collaborators
 * once and registers two listeners. The mute listener sets active when mutes have loaded. The
 * recents listener loads the recent list into a pooled LoadResult, passes it to updateUnread and
 * then sets loaded. playRingtone always hands the inherited sound and vibration to the main
 * thread.
 */
package ru.pelraro.woof.chat;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.Callable;

import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.util.LoadResult;
import ru.pelraro.woof.controller.VibrationHelperInstance;
import ru.pelraro.woof.controller.recents.ExistingContactFilterProvider;
import ru.pelraro.woof.controller.recents.RecentsController;
import ru.pelraro.woof.controller.recents.RecentsDao;
import ru.pelraro.woof.controller.recents.UiRecent;
import ru.pelraro.woof.mute.MainThreadMuteManager;
import ru.pelraro.woof.mute.MuteManager;
import ru.pelraro.woof.util.ContactsProvider;

public final class ChatAlertNotifier extends MessageRingtoneNotifier {

    /**
     * The shared instance, created at most once under the class lock.
     */
    private static ChatAlertNotifier instance;
    private boolean waitingForAfterInject_ = true;
    /**
     * Tied to the main looper, so posted work runs on the UI thread whichever thread calls
     * playRingtone.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context_;

    private ChatAlertNotifier(Context context_) {
        super(context_);
        org.androidannotations.api.a_2.Az();
        this.context_ = context_;
    }

    public static ChatAlertNotifier getInstance(final Context context) {
        ChatAlertNotifier notifier;
        if (org.androidannotations.api.a_2.Ay()) {
            notifier = createInstance(context);
            notifier.afterInject_();
        } else {
            synchronized (ChatAlertNotifier.class) {
                // An existing instance is returned without running afterInject_ again.
                if (instance != null) {
                    return instance;
                }
            }
            notifier = org.androidannotations.api.f.e(new Callable<ChatAlertNotifier>() {
                @Override
                public final ChatAlertNotifier call() {
                    ChatAlertNotifier created = ChatAlertNotifier.createInstance(context);
                    created.afterInject_();
                    return created;
                }
            });
        }
        return notifier;
    }

    // Creates the singleton on first use and wires its dependencies
    public static ChatAlertNotifier createInstance(Context context) {
        ChatAlertNotifier result;
        if (instance != null) {
            result = instance;
        } else {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            synchronized (ChatAlertNotifier.class) {
                if (instance != null) {
                    OnViewChangedNotifier.replaceNotifier(previousNotifier);
                    return instance;
                }
                ChatAlertNotifier notifier = new ChatAlertNotifier(context.getApplicationContext());
                instance = notifier;
                // Collaborators are assigned here but not yet initialised; afterInject_ must run
                // before the listeners use them.
                notifier.audioManager = (AudioManager) notifier.context_.getSystemService(Context.AUDIO_SERVICE);
                notifier.recents = RecentsDao.getInstance(notifier.context_);
                notifier.resourcePool = ContactsProvider.createInstance(notifier.context_);
                notifier.muteManager = MainThreadMuteManager.getInstance(notifier.context_);
                notifier.alertHelper = VibrationHelperInstance.getInstance(notifier.context_);
                notifier.recentsCache = ExistingContactFilterProvider.create(notifier.context_);
                // playRingtone uses this to look up the default notification sound.
                notifier.appContext = notifier.context_;
            }
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            result = instance;
        }
        return result;
    }

    public final void afterInject_() {
        // Runs once. Each collaborator's afterInject_ is called before the listeners are added, so
        // the listeners are registered on initialised managers.
        if (waitingForAfterInject_) {
            waitingForAfterInject_ = false;
            ((RecentsDao) recents).afterInject_();
            resourcePool.afterInject_();
            ((MainThreadMuteManager) muteManager).afterInject_();
            ((VibrationHelperInstance) alertHelper).afterInject_();
            ((ExistingContactFilterProvider) recentsCache).afterInject_();
            muteManager.addListener(new MuteManager.MuteListener() {
                @Override
                public final void onMutesChanged() {
                }

                @Override
                public final void onMutesLoadedNotify() {
                    // Until mutes have loaded, updateUnread ignores the mute manager, so chats are
                    // not dropped from the unread set based on incomplete mute data.
                    active = true;
                }
            });
            recents.addListener(new RecentsController.RecentsLoaderListener() {
                @Override
                public final void onRecentsLoaded() {
                    // The LoadResult comes from the pool and is always given back in finally, even
                    // if loading or updating throws.
                    LoadResult recents1 = resourcePool.obtain();
                    try {
                        recents.loadRecents(recents1, recentsCache);

                        List<UiRecent> recentDialogs = recents1.getItems();
                        updateUnread(recentDialogs);
                    } finally {
                        resourcePool.recycle(recents1);
                    }
                    // Set only after the first updateUnread. The first load therefore fills
                    // unreadSns silently, and only later loads that add chats play a sound.
                    loaded = true;
                }
            });
        }
    }

    @Override
    public final void playRingtone() {
        // The caller returns at once; the inherited sound and vibration run later on the main
        // thread.
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                ChatAlertNotifier.super.playRingtone();
            }
        });
    }
}
