/*
 * Chat details attached to a message: sender, name and optional change events.
 */
package ru.pelraro.jproto.wim.dto;

public class ChatMessageInfo {
	public String sender;
	public String name;
	public ChatModifiedInfo modifiedInfo;
	public ChatMemberEvent memberEvent;
}
