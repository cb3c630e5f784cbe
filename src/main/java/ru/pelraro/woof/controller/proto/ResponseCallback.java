/*
 * Turns a Robusto response status into an outcome for the request: onSuccess, onError, a
 * credentials reset followed by re-executing the same task, or a delayed retry. One instance stays
 * attached to one task, so its counters and flags span all attempts of that request.
 */
package ru.pelraro.woof.controller.proto;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import ru.pelraro.ui.thread.ReleaseUtils;
import ru.pelraro.jproto.robusto.RobustoError;
import ru.pelraro.jproto.robusto.RobustoResponse;
import ru.pelraro.jproto.robusto.credentials.RobustoCredentials;
import ru.pelraro.util.ErrorReporter;

public abstract class ResponseCallback<Resp extends RobustoResponse> {

	/**
	 * Counts scheduled retries across attempts; it is also incremented on the call that gives up.
	 */
	private int retryCount = 0;

	/**
	 * Set on the first 402; a second 402 for the same request throws instead of looping.
	 */
	private boolean tokenRequested;

	/**
	 * Set on the first 403; a later 403 throws, and a 403 after a token reset is reported but
	 * still retried.
	 */
	private boolean clientRequested;

	RobustoRequestTask<Resp, ?> request;

	public abstract void onSuccess(Resp response);

	/**
	 * Rethrows to sort by type: an IOException counts as an ordinary failure, and any other
	 * Throwable is reported before onError.
	 */
	public final void handleException(Throwable e) {
		try {
			throw e;
		} catch (IOException e1) {
			onError();
		} catch (Throwable t) {
			reportError(t);
		}
	}

	protected final void notifyError() {
		onError();
	}

	public final void handleResponse(final Resp response) {
		int code = response.status.code;
		boolean handled = false;
		// Checked from most to least specific: exact code, then category, then type. The first
		// switch that handles the code wins, and the later ones are skipped.
		switch (RobustoError.getCode(code)) {
			case 40101: {
				handled = true;
				onError();
				break;
			}
			case 40601: {
				// joinChat's "already a member" is an answer its caller reads from the response
				handled = true;
				onSuccess(response);
				break;
			}
		}
		if (handled) {
			return;
		}
		switch (RobustoError.getCategory(code)) {
			case 201: {
				handled = true;
				onSuccess(response);
				break;
			}
			case 401: {
				handled = true;
				onError();
				break;
			}
			case 402: {
				// токен недействителен: сбрасываем его и повторяем запрос
				handled = true;
				if (tokenRequested) {
					throw new IllegalStateException("Token has been already requested");
				}
				tokenRequested = true;
				RobustoRequestTask<Resp, ?> request = this.request;
				RobustoCredentialsProvider provider = request.executor.credentialsProvider;
				provider.credentialsLock.writeLock().lock();
				try {
					// Drops the token but keeps clientId, under the provider's write lock so no
					// reader sees a half-updated value; the re-executed task then finds
					// credentials without a token.
					provider.credentials = new RobustoCredentials(null, provider.credentials.clientId);
				} finally {
					provider.credentialsLock.writeLock().unlock();
				}
				request.execute();
				break;
			}
			case 403: {
				// клиент недействителен: сбрасываем clientId и повторяем запрос
				handled = true;
				if (clientRequested) {
					throw new IllegalStateException("Client has been already requested");
				}
				if (tokenRequested) {
					ErrorReporter.report(new IllegalStateException("Client expired right after token renewal"));
				}
				clientRequested = true;
				RobustoRequestTask<Resp, ?> request = this.request;
				RobustoCredentialsProvider provider = request.executor.credentialsProvider;
				provider.credentialsLock.writeLock().lock();
				try {
					// Keeps the token and sets clientId to 0, again under the write lock, before
					// re-running the task.
					provider.credentials = new RobustoCredentials(provider.credentials.token, 0L);
				} finally {
					provider.credentialsLock.writeLock().unlock();
				}
				request.execute();
				break;
			}
			case 405: {
				handled = true;
				scheduleRetry();
				break;
			}
		}
		if (handled) {
			return;
		}
		// Fallback by status type: 2 succeeds, 4 fails, 5 retries, and any other type is reported
		// as an unknown status.
		switch (RobustoError.getType(code)) {
			case 2: {
				onSuccess(response);
				break;
			}
			case 4: {
				onError();
				break;
			}
			case 5: {
				scheduleRetry();
				break;
			}
			default: {
				reportError(new IllegalArgumentException("Unknown status: " + response.status.code + "/"));
				break;
			}
		}
	}

	/** Повтор с экспоненциальной задержкой, не более 10 попыток. */
	private void scheduleRetry() {
		long delay;
		try {
			// Reads the count before incrementing. Calls that see 0 to 9 wait 1, 2, 4 and so on up
			// to 512 seconds (1 << 9 = 512). The eleventh call sees 10 and ends the request with
			// onError.
			int retryCount = this.retryCount++;
			if (retryCount >= 10) {
				throw new InterruptedException();
			}
			delay = TimeUnit.SECONDS.toMillis(1 << retryCount);
		} catch (InterruptedException e) {
			onError();
			return;
		}
		// The same task runs again after the delay, with this callback and its counters still
		// attached.
		ReleaseUtils.postDelayed(new Runnable() {
			@Override
			public void run() {
				request.execute();
			}
		}, delay);
	}

	/**
	 * Reports first so the error is recorded, then ends the request through onError.
	 */
	protected final void reportError(Throwable e) {
		ErrorReporter.report(e);
		onError();
	}

	protected abstract void onError();
}
