/*
 * Removal request for mchat/DelMembers. Unlike EditChatMembersBase it has no request id, only the
 * chat id (sent as chat_id) and the member list.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.http.FormField;
import ru.pelraro.jproto.wim.dto.response.ChatMethodResponse;

public class RemoveChatMembers extends ApiBasedRequest<ChatMethodResponse>{

	@FormField("chat_id")
	private final String chatId;
	private final String members;
	
	public RemoveChatMembers(final String chatId, final String members) {
		super("mchat/DelMembers");
		this.chatId = chatId;
		this.members = members;
	}

}
