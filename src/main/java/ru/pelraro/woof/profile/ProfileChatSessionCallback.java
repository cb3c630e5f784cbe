/*
 * After each session update, reloads the chat state from the repository into the dialog through
 * setChatState; the other session events are ignored.
 */
package ru.pelraro.woof.profile;

import ru.pelraro.woof.follow.FollowService;

final class ProfileChatSessionCallback implements FollowService.ChatSessionCallback {

    private final BaseProfileDialog dialog;

    ProfileChatSessionCallback(BaseProfileDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSessionUpdated() {
        dialog.setChatState(dialog.chatRepository.getState(dialog.chatKey));
    }


    @Override
    public void onSessionStarted() {

    }

    @Override
    public void onError() {

    }

    @Override
    public void onSessionFinished() {

    }
}
