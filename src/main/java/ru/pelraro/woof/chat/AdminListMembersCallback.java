/*
 * Passes the result of a chat info request on to a MembersListener, handing over only the
 * response's member list. onFinished ignores the outcome, so after a failed request the listener
 * is never called.
 */
package ru.pelraro.woof.chat;

import ru.pelraro.jproto.robusto.GetChatInfoResponse;
import ru.pelraro.jproto.robusto.RobustoCallback;

public final class AdminListMembersCallback implements RobustoCallback<GetChatInfoResponse> {
    final ChatScreenLauncher launcher;
    final ChatScreenLauncher.MembersListener listener;

    public AdminListMembersCallback(ChatScreenLauncher chatScreenLauncher, ChatScreenLauncher.MembersListener membersListener) {
        this.launcher = chatScreenLauncher;
        this.listener = membersListener;
    }

    @Override
    public final void onResult(GetChatInfoResponse chatInfoResponse) {
        this.listener.onMembersLoaded(chatInfoResponse.members);
    }

    @Override
    public final void onFinished(boolean result) {
    }
}
