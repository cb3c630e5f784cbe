/*
 * Everything a request needs at run time, on top of RequestContext: request builder, response
 * parser, host time, capabilities, client and device identity, session id, stats and an error
 * sink.
 */
package ru.pelraro.jproto.wim;

import ru.pelraro.jproto.dispatch.RequestContext;
import ru.pelraro.jproto.wim.parser.RequestBuilder;
import ru.pelraro.jproto.wim.parser.ResponseParser;

public interface WimContext extends RequestContext {
	RequestBuilder getRequestBuilder();

	ResponseParser getResponseParser();

	long getHostTime();

	boolean isDevMode();

	Stats getStats();

	String getSessionId();

	Capabilities getCapabilities();

	String getClientName();

	String getDeviceId();

	void onError(Throwable e);
}
