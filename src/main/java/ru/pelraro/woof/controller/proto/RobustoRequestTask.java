/*
 * Bundles a request factory and a response callback with the ProtoRequestSender that will use
 * them. execute does no work itself but pass the whole task to the sender's fetchCredentials.
 */
package ru.pelraro.woof.controller.proto;

import ru.pelraro.jproto.robusto.RequestFactory;
import ru.pelraro.jproto.robusto.RobustoRequest;
import ru.pelraro.jproto.robusto.RobustoResponse;

final class RobustoRequestTask<Resp extends RobustoResponse, Rq extends RobustoRequest<Resp>> {

    final ProtoRequestSender executor;
    final RequestFactory<Resp, Rq> factory;
    final ResponseCallback<Resp> listener;

    RobustoRequestTask(
            ProtoRequestSender executor,
            RequestFactory<Resp, Rq> factory,
            ResponseCallback<Resp> listener) {
        this.executor = executor;
        this.factory = factory;
        this.listener = listener;
    }

    final void execute() {
        executor.fetchCredentials(this);
    }

}
