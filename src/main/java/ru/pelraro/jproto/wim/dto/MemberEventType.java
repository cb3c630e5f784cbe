/*
 * Kinds of chat membership event carried by ChatMemberEvent.
 */
package ru.pelraro.jproto.wim.dto;

public enum MemberEventType {
	addMembers,
	delMembers,
	leave,
	invite,
	kicked
}
