/*
 * Sends a join request for a chat and reports the outcome to a caller's JoinCallback. joinChat
 * registers the callback with CallbackHolder, sends a JoinChat request, and routes the response by
 * status code to one of three paths. The pending path refreshes the chat, and the joined path
 * writes recents and the chat store before notifying. The package-private store and notify methods
 * are the steps a subclass can override to choose the thread each one runs on.
 */
package ru.pelraro.woof.chatjoin;

import android.content.Context;

import life.o.R;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.jproto.robusto.RobustoCallback;
import ru.pelraro.jproto.robusto.RobustoResponse;
import ru.pelraro.jproto.robusto.methods.JoinChat;
import ru.pelraro.jproto.wim.dto.Person;
import ru.pelraro.woof.controller.contacts.ChatSessionController;
import ru.pelraro.woof.controller.proto.ProtoClient;
import ru.pelraro.woof.controller.recents.RecentsController;
import ru.pelraro.woof.util.CallbackHolder;
import ru.pelraro.woof.util.ViewUtils;

public class LiveChatJoinController {
    public interface JoinCallback {
        public void onJoined();
        public void onError();
        public void onAlreadyMember();
        public void onPending();
    }

    /**
     * No-op implementation of every JoinCallback method, so a caller can subclass it and override
     * only the outcomes it handles.
     */
    public static class JoinListener implements LiveChatJoinController.JoinCallback {
        @Override
        public void onJoined() {
        }

        @Override
        public void onError() {
        }

        @Override
        public void onAlreadyMember() {
        }

        @Override
        public void onPending() {
        }
    }

    /**
     * The collaborators are package-private and left unset here;
     * PublicChatJoinerImpl.buildInstance assigns all five before the instance is published.
     */
    ProtoClient protoClient;
    ChatSessionController chatController;
    RecentsController recentsStore;
    ChatStore chatStore;
    Context context;

    public Subscription joinChat(final Chat chat, JoinCallback callback) {

        // The callback is held through the CallbackHolder reference, and the responses below read
        // holder.target when they arrive; the same reference is returned to the caller as the
        // Subscription.
        final CallbackHolder.CallbackRef holder =
            CallbackHolder.register(JoinCallback.class, callback);

        protoClient.robustoClient.sendRequest(new JoinChat(chat.chatInfo.stamp, chat.chatInfo.expoType), new RobustoCallback() {
            @Override
            public void onResult(Object result) {
                RobustoResponse serviceData = (RobustoResponse) result;
                final JoinCallback callback = (JoinCallback) holder.target;
                // Routing depends on the status code alone: 40601 takes the already-member path,
                // 20001 the pending path, and every other code is stored as a successful join.
                if (serviceData.status.code == 40601) {
                    notifyAlreadyMember(callback);
                } else if (serviceData.status.code == 20001) {
                    rememberPending(chat, callback);
                } else {
                    storeJoined(chat, callback);
                }
            }
            // onFinished reports an error through notifyError, whatever the authError flag holds.
            @Override
            public void onFinished(boolean authError) {
                notifyError((JoinCallback) holder.target);
            }
        });

        return holder;
    }

    /**
     * Refreshes the stored copy of the chat before telling the callback that the join is pending.
     */
    void rememberPending(Chat chat, JoinCallback callback) {
        chatStore.refreshChat(chat);
        notifyPending(callback);
    }

    /**
     * Recents are written through one editor: the chat session is applied and a Person made from
     * the chat's sn and name is stamped with the current time. Only after commit() returns are the
     * chat store updated and the joined callback fired.
     */
    void storeJoined(Chat chat, JoinCallback callback) {
        final RecentsController.RecentsEditor editor = recentsStore.edit();
        final ChatSessionController.ChatSessionEditor chatEditor = editor.editChatSessions();
        chatEditor.applyChat(chat);
        editor.putPerson(new Person(chat.chatInfo.sn, chat.getName()), System.currentTimeMillis());
        editor.commit();
        chatStore.updateChat(chat, true);
        notifyJoined(callback);
    }

    /**
     * Callbacks in this class are invoked only through these notify methods, which
     * PublicChatJoinerImpl overrides to move them onto the main thread.
     */
    void notifyPending(JoinCallback callback) {
        callback.onPending();
    }

    void notifyAlreadyMember(JoinCallback callback) {
        callback.onAlreadyMember();
    }

    void notifyJoined(final JoinCallback callback) {
        callback.onJoined();
    }

    /**
     * The toast uses the context field, so context must already be assigned when an error is
     * reported.
     */
    void notifyError(JoinCallback callback) {
        ViewUtils.showToast(context, R.string.public_chat_join_error);
        callback.onError();
    }
}
