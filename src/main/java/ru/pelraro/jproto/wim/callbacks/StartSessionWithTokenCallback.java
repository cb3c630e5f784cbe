/*
 * Reports the outcome of starting a session with a token: success with the response, or three
 * failure kinds.
 */
package ru.pelraro.jproto.wim.callbacks;

import ru.pelraro.jproto.wim.dto.response.StartSessionWithTokenResponse;

public interface StartSessionWithTokenCallback {
	void onSuccess(StartSessionWithTokenResponse startSessionWithTokenResponse);
	void onNetworkError();
	void onTimeout();
	void onException();
}
