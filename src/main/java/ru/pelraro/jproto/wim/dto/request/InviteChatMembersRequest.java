/*
 * Invite request: EditChatMembersBase preset to mchat/AddChat, with the other values passed
 * straight through.
 */
package ru.pelraro.jproto.wim.dto.request;

public class InviteChatMembersRequest extends EditChatMembersBase{
	public InviteChatMembersRequest(final String chatId,final String members,final String requestId) {
		super("mchat/AddChat",chatId,members,requestId);
	}
}
