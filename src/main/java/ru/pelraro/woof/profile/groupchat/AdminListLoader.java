/*
 * Supplies a chat's admin list: subscribeMembers passes the contact and callback straight to
 * chatManager.requestAdminsList.
 */
package ru.pelraro.woof.profile.groupchat;

import ru.pelraro.woof.chat.ChatScreenLauncher;
import ru.pelraro.woof.dao.UiContact;

class AdminListLoader extends ChatMemberListBase {

    ChatScreenLauncher chatManager;

    @Override
    protected final void subscribeMembers(UiContact contact, ChatScreenLauncher.MembersListener callback) {
        chatManager.requestAdminsList(contact, callback);
    }
}
