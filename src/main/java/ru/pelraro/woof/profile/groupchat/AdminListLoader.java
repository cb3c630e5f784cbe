package ru.pelraro.woof.profile.groupchat;

import ru.pelraro.woof.chat.ChatScreenLauncher;
import ru.pelraro.woof.dao.UiContact;

/**
 * Loads admins by requesting the list through the chat launcher.
 */
class AdminListLoader extends BaseAdminListLoader {

    ChatScreenLauncher chatManager;

    @Override
    protected final void loadAdmins(UiContact contact, ChatScreenLauncher.AdminListCallback callback) {
        chatManager.requestAdminsList(contact, callback);
    }
}
