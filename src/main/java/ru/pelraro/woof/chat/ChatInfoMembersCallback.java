/*
 * Callback for a chat info request. It first merges the response into the launcher's cached and
 * stored state through applyChatInfo, which also fires onChatUpdated, and only then passes the
 * member list to the listener. onFinished ignores the outcome, so a failure never reaches the
 * listener.
 */
package ru.pelraro.woof.chat;

import ru.pelraro.jproto.robusto.GetChatInfoResponse;
import ru.pelraro.jproto.robusto.RobustoCallback;

public final class ChatInfoMembersCallback implements RobustoCallback<GetChatInfoResponse> {
    final ChatScreenLauncher launcher;
    final ChatScreenLauncher.MembersListener listener;

    public ChatInfoMembersCallback(ChatScreenLauncher chatScreenLauncher, ChatScreenLauncher.MembersListener membersListener) {
        this.launcher = chatScreenLauncher;
        this.listener = membersListener;
    }

    @Override
    public final void onResult(GetChatInfoResponse chatInfoResponse) {
        this.launcher.applyChatInfo(chatInfoResponse);
        this.listener.onMembersLoaded(chatInfoResponse.members);
    }

    @Override
    public final void onFinished(boolean result) {
    }
}
