/*
 * Sends one Robusto method call. sendRequest builds a task whose factory stamps a fixed request id
 * and whatever credentials arrive. fetchCredentials decides whether stored credentials can be used
 * or must be requested. performRequest builds the request, sends it and hands the response to the
 * task's ResponseCallback. The four package-private collaborators must be assigned, as a
 * subclass's init does, before any call.
 */
package ru.pelraro.woof.controller.proto;

import android.util.Log;

import java.io.IOException;

import ru.pelraro.jproto.robusto.RequestFactory;
import ru.pelraro.jproto.robusto.RobustoCallback;
import ru.pelraro.jproto.robusto.RobustoMethod;
import ru.pelraro.jproto.robusto.RobustoRequest;
import ru.pelraro.jproto.robusto.RobustoResponse;
import ru.pelraro.jproto.robusto.credentials.RobustoCredentials;
import ru.pelraro.woof.controller.client.ClientInfo;
import ru.pelraro.woof.controller.profile.Profile;
import ru.pelraro.woof.controller.profile.ProfileStore;

public class ProtoRequestSender {

	/**
	 * Pairs a request factory with its callback; createRequest fills only factory, so callback
	 * stays null until the caller sets it.
	 */
	public final class PendingRequest<Resp extends RobustoResponse, Rq extends RobustoRequest<Resp>> {
		RequestFactory<Resp, Rq> factory;
		ResponseCallback<Resp> callback;

		private PendingRequest() {
		}
	}

	ProtoClient client;

	ClientInfo requestIdProvider;

	RobustoCredentialsProvider credentialsProvider;

	ProfileStore profileProvider;

	ProtoRequestSender() {
	}

	public <Resp extends RobustoResponse> String sendRequest(final RobustoMethod<Resp> method, final RobustoCallback<Resp> listener) {
		// Fails fast when the client has no network, before any request id is generated.
		if (client.wimNetwork == null) {
			throw new IllegalStateException();
		}

		// Generated once and captured by the factory, so every request this factory builds carries
		// the same id that is returned to the caller.
		final String requestId = requestIdProvider.generateRequestId();

		PendingRequest<Resp, RobustoRequest<Resp>> pending = createRequest(new RequestFactory<Resp, RobustoRequest<Resp>>() {
			@Override
			public RobustoRequest<Resp> createRequest(RobustoCredentials credentials) {
				RobustoRequest.Builder rb = method.newBuilder();

				// Credentials come from the factory argument, so each build uses the credentials
				// handed over at send time.
				rb.credentials = credentials;

				rb.requestId = requestId;

				return rb.build();
			}
		});

		// Success forwards the response; any failure reaches the listener only as
		// onFinished(true).
		pending.callback = new ResponseCallback<Resp>() {
			@Override
			public void onSuccess(Resp response) {
				listener.onResult(response);
			}

			@Override
			protected void onError() {
				listener.onFinished(true);
			}
		};

		RobustoRequestTask<Resp, RobustoRequest<Resp>> task = new RobustoRequestTask<Resp, RobustoRequest<Resp>>(this, pending.factory, pending.callback);
		// Linked before execute because ResponseCallback re-runs this task for token resets,
		// client resets and retries.
		pending.callback.request = task;
		task.execute();

		return requestId;
	}

	public <Resp extends RobustoResponse, Rq extends RobustoRequest<Resp>> PendingRequest<Resp, Rq> createRequest(RequestFactory<Resp, Rq> factory) {
		PendingRequest<Resp, Rq> request = new PendingRequest<Resp, Rq>();
		request.factory = factory;
		return request;
	}

	/**
	 * With no profile or no session key the task fails through notifyError without asking the
	 * provider. Otherwise both outcomes meet in the listener below. Credentials go to
	 * performRequest, which CredentialsProviderBackground may move to its queue. Provider errors
	 * go to handleException, where an IOException becomes a plain onError and anything else is
	 * reported first.
	 */
	final <Resp extends RobustoResponse, Rq extends RobustoRequest<Resp>> void fetchCredentials(final RobustoRequestTask<Resp, Rq> task) {
		Profile profile = profileProvider.getProfile();
		if (profile == null) {
			task.listener.notifyError();
			return;
		}
		if (profile.credentials.getSessionKey() == null) {
			task.listener.notifyError();
			return;
		}

		RobustoCredentialsProvider provider = credentialsProvider;
		RobustoCredentialsProvider.CredentialsListener credentialsListener = new RobustoCredentialsProvider.CredentialsListener() {
			@Override
			public void onCredentials(RobustoCredentials credentials) {
				performRequest(task, credentials);
			}

			@Override
			public void onError(Throwable e) {
				task.listener.handleException(e);
			}
		};
		// When forceRefresh is set the stored credentials are not consulted and the provider is
		// asked every time.
		if (provider.forceRefresh) {
			provider.requestCredentials(credentialsListener);
		} else {
			// если сохранённые данные полные, запрос идёт сразу, иначе их надо запросить
			RobustoCredentials credentials = provider.getCredentials();
			if (credentials.isFull()) {
				credentialsListener.onCredentials(credentials);
			} else {
				try {
					new Throwable().printStackTrace();
				} catch (Throwable e) {
					Log.d("AUTOTESTS", e.toString());
				}
				provider.requestCredentials(credentialsListener);
			}
		}
	}

	<Resp extends RobustoResponse, Rq extends RobustoRequest<Resp>> void performRequest(RobustoRequestTask<Resp, Rq> task, RobustoCredentials credentials) {
		try {
			Rq request = task.factory.createRequest(credentials);
			// The send returns the response directly, so it blocks this thread. handleResponse
			// also runs inside this try, so an exception it throws, such as the
			// IllegalStateException on a second 402, lands in the catch below and is reported.
			Resp response = client.wimNetwork.sendRequest(request);
			task.listener.handleResponse(response);

		} catch (IOException e) {
			// An IOException ends the request with onError and is not reported; other exceptions
			// go through reportError.
			task.listener.notifyError();
		} catch (Exception e) {
			task.listener.reportError(e);
		}
	}
}
