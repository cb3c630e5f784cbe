/*
 * Holds the single ChatHistory of the process, tied to the application context. createInstance
 * builds it once and fills its collaborator fields from their own factories. afterInject_ then
 * finishes setting up each collaborator, and getInstance runs both steps.
 */
package ru.pelraro.woof.chat.message;

import android.content.Context;

import java.util.concurrent.Callable;

import ru.pelraro.woof.avatar.AvatarLoaders;
import ru.pelraro.woof.controller.client.AppClientInfo;
import ru.pelraro.woof.controller.profile.SingletonProfileContact;
import ru.pelraro.woof.controller.proto.WimController;
import ru.pelraro.woof.controller.recents.RecentsDao;

public final class ChatMessageStore extends ChatHistory {

    private static ChatMessageStore instance;
    /**
     * Makes afterInject_ act only on its first call for this instance.
     */
    private boolean waitingForAfterInject_ = true;
    private Context appContext;

    private ChatMessageStore(Context context) {
        org.androidannotations.api.a_2.Az();
        this.appContext = context;
    }

    public static ChatMessageStore getInstance(Context context) {
        // When Ay() returns true, creation and afterInject_ run directly on the calling thread.
        if (org.androidannotations.api.a_2.Ay()) {
            ChatMessageStore chatMessageStore = createInstance(context);
            chatMessageStore.afterInject_();
            return chatMessageStore;
        }
        // An existing instance is returned without calling afterInject_ again. Otherwise, creation
        // and afterInject_ run inside the Callable passed to f.e, and its result is returned.
        synchronized (ChatMessageStore.class) {
            if (instance != null) {
                return instance;
            }
        }
        return org.androidannotations.api.f.e(new Callable<ChatMessageStore>() {
            @Override
            public final ChatMessageStore call() {
                ChatMessageStore chatMessageStore2 = ChatMessageStore.createInstance(context);
                chatMessageStore2.afterInject_();
                return chatMessageStore2;
            }
        });
    }

    public static ChatMessageStore createInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        // The current notifier is replaced with null while collaborators are built, and it is put
        // back on both return paths.
        org.androidannotations.api.view.OnViewChangedNotifier previousState = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier((org.androidannotations.api.view.OnViewChangedNotifier) null);
        synchronized (ChatMessageStore.class) {
            // Re-checked under the class lock so only one store is created; the store keeps the
            // application context, not the caller's.
            if (ChatMessageStore.instance != null) {
                org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousState);
                return ChatMessageStore.instance;
            }
            instance = new ChatMessageStore(context.getApplicationContext());
            instance.protoController = WimController.createInstance(instance.appContext);
            instance.requestIds = AppClientInfo.getInstance(instance.appContext);
            instance.avatars = AvatarLoaders.createInstance(instance.appContext);
            instance.profile = SingletonProfileContact.createInstance(instance.appContext);
            instance.recents = RecentsDao.getInstance(instance.appContext);
            instance.linkParser = LinkParserSingleton.getInstance(instance.appContext);
            ChatMessageStore chatMessageStore = instance;
            // context is assigned last, from the same application context the collaborators were
            // built with.
            chatMessageStore.context = chatMessageStore.appContext;
        }
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousState);
        return instance;
    }

    /**
     * Must follow createInstance, because the casts require the concrete collaborator types
     * assigned there. LinkParserSingleton has no afterInject_, so only its flag is cleared.
     */
    public final void afterInject_() {
        if (waitingForAfterInject_) {
            waitingForAfterInject_ = false;
            protoController.afterInject_();
            ((AppClientInfo) requestIds).afterInject_();
            ((AvatarLoaders) avatars).afterInject_();
            ((SingletonProfileContact) profile).afterInject_();
            ((RecentsDao) recents).afterInject_();
            LinkParserSingleton linkParserSingleton = (LinkParserSingleton) linkParser;
            if (linkParserSingleton.waitingForAfterInject_) {
                linkParserSingleton.waitingForAfterInject_ = false;
            }
        }
    }
}
