/*
 * Shared base for chat-membership edits. Subclasses supply the API method, and the chat id, member
 * list and request id are stored as fields; chatId is sent as chat_id and requestId as r, while
 * members has no FormField name.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.http.FormField;
import ru.pelraro.jproto.wim.dto.response.ChatMethodResponse;

public abstract class EditChatMembersBase extends ApiBasedRequest<ChatMethodResponse>{

	@FormField("r")
	private String requestId;
	@FormField("chat_id")
	private final String chatId;
	private final String members;
	
	public EditChatMembersBase(final String method,final String chatId,final String members,final String requestId) {
		super(method);
		this.requestId = requestId;
		this.chatId = chatId;
		this.members = members;
	}

}
