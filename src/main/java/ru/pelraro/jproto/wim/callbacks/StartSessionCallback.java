/*
 * Reports the outcome of starting a session: success with the response, or one of five failure
 * kinds.
 */
package ru.pelraro.jproto.wim.callbacks;

import ru.pelraro.jproto.wim.dto.response.StartSessionResponse;

public interface StartSessionCallback {
	void onSuccess(StartSessionResponse startSessionResponse);
	void onNetworkError();
	void onTimeout();
	void onNotAvailable();
	void onLoginFailed();
	void onException();
}
