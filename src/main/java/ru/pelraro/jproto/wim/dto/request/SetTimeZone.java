/*
 * Sends a timezone/set request with one offset value and reads the reply as a plain WimResponse.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.WimResponse;

public class SetTimeZone extends ApiBasedRequest<WimResponse> {
	
	private final long TimeZoneOffset;

	public SetTimeZone(long timeZoneOffset) {
		super("timezone/set");
		TimeZoneOffset = timeZoneOffset;
	}
}
