/*
 * Timed task that performs one event fetch. call runs the network's pre-fetch hook and then sends
 * the request that the fetch loop stored in currentFetchEventsRequest, so that field must be set
 * before the task runs.
 */
package ru.pelraro.jproto.wim;

import java.io.IOException;

import ru.pelraro.jproto.http.TimedCall;
import ru.pelraro.jproto.wim.dto.response.FetchEventsResponse;

class FetchEventsTask extends TimedCall.Task {

    final WimNetwork network;

    FetchEventsTask(WimNetwork network) {
      this.network = network;
    }

    @Override
    public final void onResult(Object result) {
      if ((FetchEventsResponse) result != null) {
        WimContext wimContext = network.wimContext;
      }
    }

    @Override
    public FetchEventsResponse call() throws IOException {
      network.prepareFetch();
      
      return network.sendRequest(network.currentFetchEventsRequest);
    }
}
