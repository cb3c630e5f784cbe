/*
 * Future wrapper whose cancel first asks the network's dispatcher to drop the request and then
 * cancels the executor task. Its fields are assigned after construction and must be set before
 * cancel is called.
 */
package ru.pelraro.jproto.wim;

import java.util.concurrent.Future;

class CancelRequestFutureWrapper extends WimNetwork.FutureWrapper {
  WimNetwork network;

  Future future;

  WimRequest request;

  protected CancelRequestFutureWrapper() {
    super(null);
  }

  @Override
  public boolean cancel(boolean mayInterruptIfRunning) {
    network.handler.cancel(request);
    return future.cancel(mayInterruptIfRunning);
  }
}
