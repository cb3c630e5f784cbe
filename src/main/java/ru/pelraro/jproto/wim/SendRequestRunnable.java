/*
 * Sends one request on an executor thread and hands the reply to the dispatcher. Network errors go
 * to the dispatcher's error path, and any other exception goes to the context's error hook.
 */
package ru.pelraro.jproto.wim;

import java.io.IOException;

class SendRequestRunnable implements Runnable {
    WimNetwork network;
    WimRequest request;

    @Override
    public void run() {
      try {
        final WimResponse response = network.sendRequest(request);
        network.handler.complete(response);
      } catch (IOException e) {
        network.handler.reportError(e);
      } catch (Exception e) {
        network.wimContext.onError(e);
      }
    }
}
