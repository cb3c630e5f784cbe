/*
 * Base for typed requests whose responses extend WimResponse. Subclasses supply the URL, may
 * supply a body and may adjust the HTTP client; parsing delegates to the context's ResponseParser
 * with the request itself.
 */
package ru.pelraro.jproto.wim;

import java.io.Reader;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import ru.pelraro.jproto.dispatch.RequestType;
import ru.pelraro.jproto.http.FormField;
import ru.pelraro.jproto.wim.parser.ResponseParser;

public abstract class WimRequest<TResponse extends WimResponse> extends RequestType<TResponse> {
	/**
	 * Tagged as form field "f" with value "json".
	 */
	@FormField("f")
	protected final String RESPONSE_FORMAT = "json";

	/**
	 * Transient keeps the in-flight call out of serialized state; volatile makes a write from one
	 * thread visible to others.
	 */
	transient volatile Call call;

	protected WimRequest() {}

	public abstract String getUrl(WimNetwork network);

	/**
	 * Default supplies no body (null); requests that send a body override it.
	 */
	public RequestBody createRequest(WimNetwork network) {
		return null;
	}

	public TResponse parseResponse(ResponseParser parser, Reader reader) {
		return parser.parse(reader, this);
	}

	/**
	 * Default returns the client unchanged; override to hand back a client with different
	 * settings.
	 */
	public OkHttpClient adjustRequest(OkHttpClient request) {
		return request;
	}
}
