/*
 * Wires TypingSender into a process-wide notifier. createInstance builds the singleton under a
 * class lock, and init_ reads strings, colours and the icon size and assigns every collaborator;
 * afterInject_ then runs each collaborator's own setup, allocates the shared avatar bitmaps and
 * subscribes to mute and recents changes, each of which triggers updateNotifications. The
 * overrides move updateNotifications onto the main thread and pass show and cancel to a_2.a as
 * Callables.
 */
package ru.pelraro.woof.mute;

import org.androidannotations.api.view.OnViewChangedNotifier;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

import life.o.R;

import ru.pelraro.woof.AppStateImpl;
import ru.pelraro.woof.avatar.AvatarLoaders;
import ru.pelraro.woof.chat.ChatAlertNotifier;
import ru.pelraro.woof.chat.message.ChatMessageStore;
import ru.pelraro.woof.controller.registration.RegistrationController2;
import ru.pelraro.woof.controller.profile.SingletonProfileStore;
import ru.pelraro.woof.controller.recents.ExistingContactFilterProvider;
import ru.pelraro.woof.controller.recents.RecentsController;
import ru.pelraro.woof.controller.recents.RecentsDao;
import ru.pelraro.woof.loader.ImageLoaders;
import ru.pelraro.woof.util.ContactsProvider;

public final class RecentsNotifierImpl extends TypingSender {

    private static RecentsNotifierImpl instance;

    public static RecentsNotifierImpl getInstance(final Context context) {
        // When a_2.Ay() is true the singleton is created and injected inline; otherwise an
        // existing instance is returned under the lock, and only a missing one is built through
        // f.e.
        if (org.androidannotations.api.a_2.Ay()) {
            RecentsNotifierImpl b = RecentsNotifierImpl.createInstance(context);
            // afterInject_ is guarded by waitingForAfterInject_, so calling it on an already
            // injected instance does nothing.
            b.afterInject_();
            return b;
        } else {
            synchronized (RecentsNotifierImpl.class) {
                if (instance != null) {
                    return instance;
                }
            }
            return org.androidannotations.api.f.e(new Callable<RecentsNotifierImpl>() {
                @Override
                public RecentsNotifierImpl call() {
                    RecentsNotifierImpl b = RecentsNotifierImpl.createInstance(context);
                    b.afterInject_();
                    return b;
                }
            });
        }
    }

    public static RecentsNotifierImpl createInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        // The current OnViewChangedNotifier is swapped for null while the instance is built and
        // put back on both return paths, so the caller's notifier is restored either way.
        OnViewChangedNotifier old$ = OnViewChangedNotifier.replaceNotifier(null);
        synchronized (RecentsNotifierImpl.class) {
            // Re-checked inside the lock because another thread may have created the instance
            // after the first check.
            if (RecentsNotifierImpl.instance != null) {
                OnViewChangedNotifier.replaceNotifier(old$);
                return RecentsNotifierImpl.instance;
            }
            // The application context outlives any activity, so the singleton keeps no activity
            // alive.
            instance = new RecentsNotifierImpl(context.getApplicationContext());
            instance.init_();
        }
        OnViewChangedNotifier.replaceNotifier(old$);
        return instance;
    }

    private boolean waitingForAfterInject_ = true;

    /**
     * Bound to the main looper; updateNotifications posts here when called from another thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private Context context_;

    private RecentsNotifierImpl(Context context) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context;
    }

    private void init_() {
        // Must run before afterInject_, which sizes the bitmaps from largeIconSize; a zero size
        // would make Bitmap.createBitmap throw.
        Resources resources_ = context_.getResources();
        {
            appName = resources_.getString(R.string.app_name);
            okText = resources_.getString(R.string.ok);
            largeIconSize = resources_.getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
            chatColor = resources_.getColor(R.color.notification_telechat);
            avatarColor = resources_.getColor(R.color.notification_telechat_avatar);
            memeColor = resources_.getColor(R.color.notification_meme_chat);
        }
        profileController = SingletonProfileStore.createInstance(this.context_);
        recentsSource = ContactsProvider.createInstance(this.context_);
        intentFactory = AppIntentFactory.create(this.context_);
        notificationListener = MainThreadMuteManager.getInstance(this.context_);
        recentsCache = ExistingContactFilterProvider.create(this.context_);
        chatStore = ChatAlertNotifier.createInstance(this.context_);
        avatarLoader = AvatarLoaders.createInstance(this.context_);
        appState = AppStateImpl.getInstance(this.context_);
        syncState = RegistrationController2.buildInstance(this.context_);
        loader = ImageLoaders.createInstance(this.context_);
        recentsController = RecentsDao.getInstance(this.context_);
        chatRepository = ChatMessageStore.createInstance(this.context_);
        // The inherited context field is assigned last; afterInject_ uses it for
        // NotificationManagerCompat and the right-icon lookup.
        context = context_;
    }

    public final void afterInject_() {
        if (waitingForAfterInject_) {
            // Cleared first so a repeated call skips the whole block, including adding the
            // listeners a second time.
            waitingForAfterInject_ = false;
            ((SingletonProfileStore) profileController).afterInject_();
            ((ContactsProvider) recentsSource).afterInject_();
            ((MainThreadMuteManager) notificationListener).afterInject_();
            ((ExistingContactFilterProvider) recentsCache).afterInject_();
            ((ChatAlertNotifier) chatStore).afterInject_();
            ((AvatarLoaders) avatarLoader).afterInject_();
            ((AppStateImpl) appState).afterInject_();
            ((RegistrationController2) syncState).afterInject_();
            ((ImageLoaders) loader).afterInject_();
            ((RecentsDao) recentsController).afterInject_();
            ((ChatMessageStore) chatRepository).afterInject_();
            // One pair of bitmaps is allocated here and reused by every SingleChatState drawing.
            largeIcon = Bitmap.createBitmap(largeIconSize, largeIconSize, Bitmap.Config.ARGB_8888);
            // The avatar takes about 78% of the icon: a 64-pixel icon gives round(49.76) = 50.
            avatarSize = Math.round(largeIconSize * 0.7775F);
            avatarBitmap = Bitmap.createBitmap(avatarSize, avatarSize, Bitmap.Config.ARGB_8888);
            compatManager = android.support.v4.app.NotificationManagerCompat.from(this.context);
            {
                // Any change to mutes, or mutes finishing loading, rebuilds the notification.
                notificationListener.addListener(new MuteManager.MuteListener() {
                    @Override
                    public void onMutesChanged() {
                        updateNotifications();
                    }

                    @Override
                    public void onMutesLoadedNotify() {
                        updateNotifications();
                    }
                });
            }
            {
                // A finished recents load also rebuilds it.
                recentsController.addListener(new RecentsController.RecentsLoaderListener() {
                    @Override
                    public void onRecentsLoaded() {
                        updateNotifications();
                    }
                });
            }
            // getIdentifier returns 0 when the framework has no such id; getNotification then
            // leaves the views untouched.
            rightIconId = context.getResources().getIdentifier("android:right_icon", "id", null);
        }
    }

    @Override
    public final void updateNotifications() {
        // Either runs directly or posts, so the filtering in TypingSender.updateNotifications
        // always runs on the main looper thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.updateNotifications();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    RecentsNotifierImpl.super.updateNotifications();
                }
            });
        }
    }

    @Override
    public final void cancelNotification() {
        // The superclass cancel, including the reset of currentState, runs only when a_2.a calls
        // this Callable, passed with the "Notifications" tag.
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Object>() {
            @Override
            public Object call() {
                RecentsNotifierImpl.super.cancelNotification();
                return null;
            }
        }, "", 0, "Notifications", "", true));
    }

    @Override
    public final void showNotification(final NotificationState data) {
        // Same routing as cancelNotification; data is captured for the Callable, and the
        // comparison with currentState happens when it runs.
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Object>() {
            @Override
            public Object call() {
                RecentsNotifierImpl.super.showNotification(data);
                return null;
            }
        }, "", 0, "Notifications", "", true));
    }

}
