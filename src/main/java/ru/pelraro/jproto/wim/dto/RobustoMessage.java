/*
 * Message fields filled from JSON, with nested sticker and chat data.
 */
package ru.pelraro.jproto.wim.dto;

import com.google.gson.annotations.SerializedName;

public class RobustoMessage {
	public long time;
	public int watchedCount;
	public int watchedTotal;
	public boolean outgoing;
	public long msgId;
	public String text;
	public String reqId;
	public Sticker sticker;
	/**
	 * Maps the JSON key "class", which can't be a Java field name.
	 */
	@SerializedName("class")
	public String messageClass;
	public ChatMessageInfo chat;

	private Object telechat;

	/**
	 * Only the presence of telechat is exposed; its content stays untyped.
	 */
	public final boolean hasTelechat() {
		return telechat != null;
	}

	public static class AddedToBuddyList {
	}

	public static class BuddyReg {
	}

	public static class Sticker {
		public String id;
	}
}
