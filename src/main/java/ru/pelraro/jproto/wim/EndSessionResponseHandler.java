/*
 * Handles an end-session reply by clearing the network's next fetch URL and session id, which
 * makes isConnected false and ends the fetch loop at its next check. It then passes the reply to
 * an optional callback.
 */
package ru.pelraro.jproto.wim;

import ru.pelraro.jproto.dispatch.Request;
import ru.pelraro.jproto.dispatch.ResponseHandler;
import ru.pelraro.jproto.wim.dto.response.EndSessionResponse;

class EndSessionResponseHandler implements ResponseHandler {
  WimNetwork network;

  ResponseHandler callback;

  private boolean handleResponse(EndSessionResponse response) {
    synchronized (this) {
      network.nextFetchUrl = null;
    }
    network.aimsid = null;

    // With no callback the reply counts as handled.
    return callback != null ? callback.handle(response) : true;
  }

  @Override
  public final boolean handle(Request request) {
    return handleResponse((EndSessionResponse) request);
  }
}
