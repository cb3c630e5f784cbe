/*
 * Runs the registration login on an executor thread. It builds a start-session request from the
 * phone, token and session id, plus the context's device id, session id and capabilities and the
 * requested event types and presence fields. It sends the request and reports the outcome through
 * the callback. A successful reply is first applied to the network with the do-nothing callback,
 * so the fetch loop is already scheduled when the caller's onSuccess runs. The shared cancelled
 * flag suppresses both reply outcomes once set, while exceptions still reach the callback.
 */
package ru.pelraro.jproto.wim;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.pelraro.jproto.wim.callbacks.StartSessionWithTokenCallback;
import ru.pelraro.jproto.wim.dto.request.StartSessionWithTokenRequest;
import ru.pelraro.jproto.wim.dto.response.StartSessionWithTokenResponse;

public class StartSessionWithTokenRunnable implements Runnable {

    final WimNetwork network;
    final String phoneNumber;
    final String token;
    final String sessionId;
    final String client;
    /**
     * Shared with the CancelFlagFutureWrapper returned to the caller, whose cancel sets it.
     */
    final AtomicBoolean cancelled;
    final StartSessionWithTokenCallback callback;

    public StartSessionWithTokenRunnable(WimNetwork network,
                                         String phone,
                                         String token,
                                         String sessionId,
                                         String client,
                                         AtomicBoolean cancelled,
                                         StartSessionWithTokenCallback callback) {
        this.network = network;
        this.phoneNumber = phone;
        this.token = token;
        this.sessionId = sessionId;
        this.client = client;
        this.cancelled = cancelled;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            network.wimContext.getLogger().debug("start session with phone: {}, sessionId: {}",
                    phoneNumber, sessionId);
            List<String> presenceEventFields = WimNetwork.getPresenceEventFieldNames();
            List<String> eventTypes = WimNetwork.getEventTypeNames();
            StartSessionWithTokenRequest request = new StartSessionWithTokenRequest(client, phoneNumber, sessionId, token,
                    network.wimContext.getDeviceId(), network.wimContext.getSessionId(),
                    eventTypes, presenceEventFields, network.wimContext.getCapabilities());
            StartSessionWithTokenResponse response = network.sendRequest(request);
            // Checked only after the blocking send returns, so a reply to a cancelled login is
            // neither applied nor reported.
            if (!cancelled.get()) {
                if (response.isError()) {
                    callback.onException();
                } else {
                    network.handleStartSessionResponse(response, WimNetwork.NO_CALLBACK);
                    callback.onSuccess(response);
                }
            }
        } catch (IOException e) {
            network.wimContext.getLogger().error("requestStartSessionWithToken", e);
            callback.onNetworkError();
        } catch (Throwable t) {
            network.wimContext.getLogger().error("requestStartSessionWithToken", t);
            callback.onTimeout();
        }
    }
}
