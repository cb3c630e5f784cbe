/*
 * Call signalling subtypes whose toString gives the FormField text instead of the constant name.
 * It reads the annotation by reflection on each call.
 */
package ru.pelraro.jproto.wim.dto;

import ru.pelraro.jproto.http.FormField;

public enum WebRtcSubtype {
	@FormField("INVITE") Invite,
	@FormField("ACCEPT") Accept,
	@FormField("DECLINE") Decline,
	@FormField("ERROR") Error,
	@FormField("INCOMPATIBLE_VERSION") IncompatibleVersion,
	@FormField("NO_HARDWARE") NoHardware,
	@FormField("BUSY") Busy,
	@FormField("SIGNALLING_DATA") SignallingData,
	@FormField("HANDLED_BY_ANOTHER_INSTANCE") HandledByAnotherInstance,
	@FormField("KEEP_ALIVE") KeepAlive,
	@FormField("RINGING") Ringing;

	@Override
	public final String toString() {
		try {
			// Enum constants are public fields, so getField(name()) finds the constant and its
			// annotation: Invite gives "INVITE".
			return WebRtcSubtype.class.getField(name()).getAnnotation(FormField.class).value();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			return null;
		}
	}
}
