/*
 * Cancels the OkHttp call of the network's event fetch that is in flight. The volatile request is
 * read once, so a concurrent reset to null cannot happen between the null check and its use.
 */
package ru.pelraro.jproto.wim;

import okhttp3.Call;

class CancelFetchRunnable implements Runnable {
    WimNetwork network;

    @Override
    public void run() {
        WimRequest wimRequest = network.currentFetchEventsRequest;
        if (wimRequest != null) {
            Call call = wimRequest.call;
            if (call != null) {
                call.cancel();
            }
        }
    }
}
