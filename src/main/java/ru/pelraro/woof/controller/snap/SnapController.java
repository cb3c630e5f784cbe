/*
 * Builds the process-wide snap controller in two steps. createInstance makes the one instance
 * under a class lock and fills the collaborator fields declared in SnapControllerBase.
 * afterInject_ then initialises each collaborator and registers two listeners that start a stories
 * load, whose SnapStoriesSyncCallback calls markSnapViewed. getInstance runs both steps, so code
 * that calls createInstance alone must call afterInject_ itself.
 */
package ru.pelraro.woof.controller.snap;

import org.androidannotations.api.view.OnViewChangedNotifier;

import android.content.Context;

import java.util.concurrent.Callable;

import org.androidannotations.api.f;

import ru.pelraro.woof.chat.ChatManager;
import ru.pelraro.woof.chat.message.ChatMessageStore;
import ru.pelraro.woof.controller.client.AppClientInfo;
import ru.pelraro.woof.controller.contacts.ContactsComponent;
import ru.pelraro.woof.controller.network.DownloadQueue;
import ru.pelraro.woof.controller.network.EventSource;
import ru.pelraro.woof.controller.profile.SingletonProfileStore;
import ru.pelraro.woof.controller.proto.ProtoClient;
import ru.pelraro.woof.controller.proto.WimController;

public final class SnapController extends SnapControllerBase {
    /**
     * Assigned only inside createInstance's synchronized block and never reset, so every caller
     * shares one controller.
     */
    private static SnapController instance;
    private Context context;

    /**
     * Cleared as afterInject_ starts, so a second or nested call does no setup.
     */
    private boolean waitingForAfterInject_ = true;

    private SnapController(Context context) {
        org.androidannotations.api.a_2.Az();
        this.context = context;
    }

    public static SnapController getInstance(final Context context) {
        if (org.androidannotations.api.a_2.Ay()) {
            SnapController instance = createInstance(context);
            instance.afterInject_();
            return instance;
        }
        synchronized (SnapController.class) {
            // An instance already present is returned as it stands, with no further afterInject_
            // call from here.
            if (instance != null) {
                return instance;
            }
        }
        // Otherwise creation and afterInject_ go together into a Callable, and whatever f.e gives
        // back is returned.
        return f.e(new Callable<SnapController>() {
            @Override
            public SnapController call() {
                SnapController instance = SnapController.createInstance(context);
                instance.afterInject_();
                return instance;
            }
        });
    }

    // Builds the singleton and wires its dependencies; afterInject_ is run separately.
    public static SnapController createInstance(Context context) {
        // This check sits outside the lock, so concurrent first calls can each reach the lock,
        // where the re-check lets only the first create and assign an instance.
        if (instance != null) {
            SnapController snapController = instance;
            return snapController;
        }
        // The caller's OnViewChangedNotifier is replaced by null while wiring and put back on both
        // return paths below.
        OnViewChangedNotifier previousRunningOnThread = OnViewChangedNotifier.replaceNotifier(null);
        synchronized (SnapController.class) {
            if (instance != null) {
                OnViewChangedNotifier.replaceNotifier(previousRunningOnThread);
                return instance;
            }
            // Only the application context is kept, so the singleton never holds the Activity or
            // other short-lived Context passed in.
            instance = new SnapController(context.getApplicationContext());
            // afterInject_ casts each of these fields back to the concrete class created here.
            instance.dataController = ContactsComponent.createInstance(instance.context);
            instance.snapDao = SnapDaoController.createInstance(instance.context);
			instance.protoController = WimController.createInstance(instance.context);
			instance.profileController = SingletonProfileStore.createInstance(instance.context);
			instance.mediaController = AppClientInfo.getInstance(instance.context);
			instance.chatHistory = ChatMessageStore.createInstance(instance.context);
            instance.chatManager = ChatManager.buildInstance(instance.context);
            instance.rosterController = DownloadQueue.getInstance(instance.context);
        }
        OnViewChangedNotifier.replaceNotifier(previousRunningOnThread);
        return instance;
    }

	/**
	 * Needs createInstance first: a field left null makes the first afterInject_ call below throw
	 * NullPointerException.
	 */
	public final void afterInject_() {
        if (waitingForAfterInject_) {
            waitingForAfterInject_ = false;
            ((ContactsComponent) dataController).afterInject_();
            ((SnapDaoController) snapDao).afterInject_();
            ((WimController) protoController).afterInject_();
            ((SingletonProfileStore) profileController).afterInject_();
            ((AppClientInfo) mediaController).afterInject_();
            ((ChatMessageStore) chatHistory).afterInject_();
            ((ChatManager) chatManager).afterInject_();
            ((DownloadQueue) rosterController).afterInject_();
            // Push last viewed snap ids once synchronized or when a session starts
            rosterController.addListener(new EventSource.EventSourceListener() {
                @Override
                public void onConnectivityChanged(boolean isSynchronized) {
                    if (isSynchronized) {
                        // A false value starts nothing; each true value queues a new load with a
                        // fresh callback.
                        snapDao.loadStoriesCallback(new SnapStoriesSyncCallback(SnapController.this));
                    }
                }
            });
            protoController.addSessionListener(new ProtoClient.SessionListener() {
                @Override
                public void onSessionStarted() {
                    // Runs on every session start, even right after a synchronized event has
                    // started the same load.
                    snapDao.loadStoriesCallback(new SnapStoriesSyncCallback(SnapController.this));
                }
            });
        }
    }
}
