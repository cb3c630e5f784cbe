/*
 * Holds the dispatch listener for the WIM dispatcher, together with the client it was created for;
 * the client installs it in init().
 */
package ru.pelraro.woof.controller.proto;

import ru.pelraro.jproto.dispatch.DispatchListener;
import ru.pelraro.jproto.dispatch.ListenerHolder;

public final class ProtoClientListenerHolder extends ListenerHolder
{
    final ProtoClient protoClient;
    
    public ProtoClientListenerHolder(final ProtoClient protoClient, final DispatchListener dispatchListener) {
        super(dispatchListener);
        this.protoClient = protoClient;
    }
}
