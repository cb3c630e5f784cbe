/*
 * Single extra call subtype whose toString gives its FormField text.
 */
package ru.pelraro.jproto.wim.dto;

import ru.pelraro.jproto.http.FormField;

public enum WebRtcSubtypeEx {
	@FormField("MISSED_CALL") MISSED_CALL;

	@Override
	public final String toString() {
		try {
			return WebRtcSubtypeEx.class.getField(name()).getAnnotation(FormField.class).value();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			return null;
		}
	}
}
