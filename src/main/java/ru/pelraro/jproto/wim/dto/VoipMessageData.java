/*
 * Groups the call message Type and Subtype enums.
 */
package ru.pelraro.jproto.wim.dto;

public class VoipMessageData {

	public enum Type {
		accept,
		terminate
	}

	public enum Subtype {
		bye,
		missed,
		decline,
		busy,
		error
	}
}
