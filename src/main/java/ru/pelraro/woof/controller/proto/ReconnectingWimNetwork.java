/*
 * Ties error recovery to the connectivity generation. Before each fetch it saves the reconnect
 * policy's generation into the client's savedEventSeq. When an error is handled, it passes that
 * saved value to runIfStillCurrent with a task that restarts the client's session. The one field
 * is shared with the client.
 */
package ru.pelraro.woof.controller.proto;

import ru.pelraro.jproto.wim.Credentials;
import ru.pelraro.jproto.wim.WimContext;
import ru.pelraro.jproto.wim.WimNetwork;

public final class ReconnectingWimNetwork extends WimNetwork {
    final ProtoClient protoClient;

    public ReconnectingWimNetwork(final ProtoClient protoClient, final WimContext wimContext, final Credentials credentials, final WimNetwork.OnCredentialsChangedListener onCredentialsChangedListener) {
        super(wimContext, credentials, onCredentialsChangedListener);
        this.protoClient = protoClient;
    }

    @Override
    public final void prepareFetch() {
        this.protoClient.savedEventSeq = this.protoClient.reconnectPolicy.generation.get();
    }

    @Override
    public final void handleError(final Exception ex) {
        this.protoClient.reconnectPolicy.runIfStillCurrent(this.protoClient.savedEventSeq, new Runnable() {
            @Override
            public final void run() {
                ReconnectingWimNetwork.this.protoClient.startSession();
            }
        });
    }
}
