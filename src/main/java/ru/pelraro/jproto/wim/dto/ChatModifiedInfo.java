/*
 * Changed chat attributes; avatarLastModified starts at Integer.MIN_VALUE.
 */
package ru.pelraro.jproto.wim.dto;

public class ChatModifiedInfo {
	public long avatarLastModified = Integer.MIN_VALUE;
	public String name;
	public String about;
}
