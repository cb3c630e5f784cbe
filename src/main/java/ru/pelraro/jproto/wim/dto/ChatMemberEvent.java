/*
 * Chat membership change: its kind and the affected member ids.
 */
package ru.pelraro.jproto.wim.dto;

public class ChatMemberEvent {
	public MemberEventType type;
	public String[] members;
}
