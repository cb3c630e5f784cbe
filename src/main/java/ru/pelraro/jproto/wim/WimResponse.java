/*
 * Status fields shared by every response, filled in when a response is parsed. Success means
 * status code exactly 200.
 */
package ru.pelraro.jproto.wim;

import ru.pelraro.jproto.dispatch.Request;

public class WimResponse extends Request {
	private int statusCode;
	private String statusText;
	private String statusDetailCode;
	private String requestId;

	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * Any other code, including an unset 0, counts as an error.
	 */
	public boolean isSuccess() {
		return statusCode == 200;
	}

	public boolean isError() {
		return !isSuccess();
	}

	public String getStatusDetailCode() {
		return statusDetailCode;
	}

	public String getStatusText() {
		return statusText;
	}

	@Override
	public String toString() {
		return "statusCode=" + statusCode + ", statusText='" + statusText + '\'' + ", requestId='" + requestId + '\'';
	}
}
