/*
 * Keeps one process-wide ChatMessageStore bound to the application context. It wires in the
 * converter, the SynchronizedDaoManager storage, the message filter, the name formatter and the
 * image loader, and afterInject_ finishes each of them once. Callers should use getInstance,
 * because getInstanceUninjected only builds. Six of the overridden operations (updateMessage,
 * applyUploadResult, linkOlderMessage, deleteMessage, deleteMessages and findMessage) call a_2.g()
 * and checkExecutor("DAO") before delegating to the base body. clearChatHistory instead either
 * runs directly or is handed off with the "DAO" id. saveMessage and the notify methods are final
 * in the base and are not rerouted.
 */
package ru.pelraro.woof.chat;

import android.content.Context;

import com.cyrevia.fileslib.upload.dto.UploadResponse;

import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.List;
import java.util.concurrent.Callable;

import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.controller.contacts.NameFormatters;
import ru.pelraro.woof.controller.proto.InjectedMessageFilter;
import ru.pelraro.woof.controller.recents.UiRecent;
import ru.pelraro.woof.controller.storage.SynchronizedDaoManager;
import ru.pelraro.woof.loader.ImageLoaders;

public final class ChatNotifier extends ChatMessageStore {
    private static ChatNotifier instance;
    private boolean waitingForAfterInject_ = true;
    private Context context_;

    private ChatNotifier(Context context_) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context_;
    }

    public static ChatNotifier getInstance(final Context context) {
        ChatNotifier result;
        if (org.androidannotations.api.a_2.Ay()) {
            result = getInstanceUninjected(context);
            result.afterInject_();
        } else {
            // An existing singleton is returned under the class lock; otherwise building and
            // finishing are wrapped in a Callable given to f.e.
            synchronized (ChatNotifier.class) {
                if (instance != null) {
                    return instance;
                }
            }
            result = org.androidannotations.api.f.e(new Callable<ChatNotifier>() {
                @Override
                public ChatNotifier call() {
                    ChatNotifier created = getInstanceUninjected(context);
                    created.afterInject_();
                    return created;
                }
            });
        }
        return result;
    }

    // creates the singleton and its dependencies without running afterInject_()
    public static ChatNotifier getInstanceUninjected(Context context) {
        ChatNotifier result;
        if (instance != null) {
            result = instance;
        } else {
            // The OnViewChangedNotifier is cleared for the duration of creation and put back on
            // both exit paths.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            synchronized (ChatNotifier.class) {
                if (instance != null) {
                    OnViewChangedNotifier.replaceNotifier(previousNotifier);
                    return instance;
                }
                ChatNotifier created = new ChatNotifier(context.getApplicationContext());
                // Set before the fields are filled, so a nested call on this thread that re-enters
                // the lock returns this object rather than creating a second one.
                instance = created;
                // Fully qualified because the converter's class shares the simple name
                // ChatMessageStore with this class's superclass in this package.
                created.messageConverter = ru.pelraro.woof.chat.message.ChatMessageStore.createInstance(created.context_);
                created.dao = SynchronizedDaoManager.getInstance(created.context_);
                created.messageFilter = InjectedMessageFilter.createInstance(created.context_);
                created.contactInfoFactory = NameFormatters.createInstance_(created.context_);
                created.fileLoader = ImageLoaders.createInstance(created.context_);
            }
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            result = instance;
        }
        return result;
    }

    public final void afterInject_() {
        if (waitingForAfterInject_) {
            // Cleared before the collaborator calls so a repeat call does nothing; the casts
            // assume the concrete types assigned in getInstanceUninjected.
            waitingForAfterInject_ = false;
            ((ru.pelraro.woof.chat.message.ChatMessageStore) messageConverter).afterInject_();
            ((SynchronizedDaoManager) dao).afterInject_();
            ((InjectedMessageFilter) messageFilter).afterInject_();
            ((NameFormatters) contactInfoFactory).afterInject_();
            ((ImageLoaders) fileLoader).afterInject_();
        }
    }

    @Override
    public final void updateMessage(ChatMessage message, HistoryRequest patch) {
        // The same two calls precede each of the six checked methods and run before any field is
        // read or any row is touched.
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        super.updateMessage(message, patch);
    }

    @Override
    public final void applyUploadResult(ChatMessage message, UploadResponse result) {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        super.applyUploadResult(message, result);
    }

    @Override
    public final void linkOlderMessage(ChatMessage message, ChatMessage linkedTo) {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        super.linkOlderMessage(message, linkedTo);
    }

    @Override
    public final void deleteMessage(final ChatMessage message) {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        super.deleteMessage(message);
    }

    @Override
    public final void deleteMessages(List<ChatMessage> messages) {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        super.deleteMessages(messages);
    }

    @Override
    public final void clearChatHistory(final UiRecent recent, final long before) {
        // Unlike the six checked methods, this one gives a_2.a a Callable wrapping the super call
        // when the a_2.ai test fails; ChatNotifier.super keeps that call from re-entering this
        // override.
        if (org.androidannotations.api.a_2.ai("", "DAO")) {
            super.clearChatHistory(recent, before);
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable() {
                @Override
                public Object call() {
                    ChatNotifier.super.clearChatHistory(recent, before);
                    return null;
                }
            }, "", 0, "", "DAO", true));
        }
    }

    @Override
    public final ChatMessage findMessage(String contactId, long messageId) {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        return super.findMessage(contactId, messageId);
    }
}
